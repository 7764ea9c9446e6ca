/*
 * Builds a JAX-WS client for the risk analysis web service. A static block resolves the WSDL
 * location once, at class load: when the active JAX-WS provider is WebLogic's WLSProvider (or a
 * subclass) and offers locateWsdl, that method supplies the URL; otherwise the fixed WSDL address
 * is used. The no-argument constructor pairs that location with the fixed service name.
 * getConfig1PortDocument then returns typed proxies whose execRiskAnalysis calls go to the
 * document port.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.spi.Provider;

@WebServiceClient(name = "VirsaCCRiskAnalysisService", targetNamespace = "urn:VirsaCCRiskAnalysisWSD", wsdlLocation = "http://grc-server.example:50000/VirsaCCRiskAnalysisService/Config1?wsdl")
public class VirsaCCRiskAnalysisService
    extends Service
{

    private final static URL VIRSACCRISKANALYSISSERVICE_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(VirsaCCRiskAnalysisService.class.getName());

    static {
        URL url = null;
        try {
            Provider provider = Provider.provider();
            // The WebLogic class and its method are looked up by name, so there is no compile-time
            // link to WebLogic. If either is missing, the exception is ignored and wlsLocateWsdl
            // stays null, which skips the WebLogic branch.
            Class wlsProviderClass = null;
            Method wlsLocateWsdl = null;
            try {
                wlsProviderClass = Class.forName("weblogic.wsee.jaxws.spi.WLSProvider");
                wlsLocateWsdl = wlsProviderClass.getMethod("locateWsdl", new Class[] { java.lang.Class.class });
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            }
            // Testing wlsLocateWsdl first also ensures wlsProviderClass is non-null, because the
            // method can only be found once the class has loaded.
            if ((wlsLocateWsdl!= null)&&(wlsProviderClass.isAssignableFrom(provider.getClass()))) {
                try {
                    url = ((URL) wlsLocateWsdl.invoke(provider, VirsaCCRiskAnalysisService.class));
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                } catch (InvocationTargetException e) {
                }
            }
            // Reached when WebLogic is absent, is not the active provider, returns null, or its
            // invocation throws. The spec is an absolute http URL, so the getResource base is
            // ignored and may even be null.
            if (url == null) {
                URL baseUrl = VirsaCCRiskAnalysisService.class.getResource(".");
                url = new URL(baseUrl, "http://grc-server.example:50000/VirsaCCRiskAnalysisService/Config1?wsdl");
            }
        } catch (MalformedURLException e) {
            // On failure url is still null, so the constant and the no-argument constructor's WSDL
            // location end up null.
            logger.warning("Failed to create URL for the wsdl Location: 'http://grc-server.example:50000/VirsaCCRiskAnalysisService/Config1?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        VIRSACCRISKANALYSISSERVICE_WSDL_LOCATION = url;
    }

    /**
     * Callers that pass their own WSDL URL and service name bypass the statically resolved
     * location.
     */
    public VirsaCCRiskAnalysisService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public VirsaCCRiskAnalysisService() {
        super(VIRSACCRISKANALYSISSERVICE_WSDL_LOCATION, new QName("urn:VirsaCCRiskAnalysisWSD", "VirsaCCRiskAnalysisService"));
    }

    /**
     * 
     * @return
     *     returns VirsaCCRiskAnalysisVIDocument
     */
    @WebEndpoint(name = "Config1Port_Document")
    public VirsaCCRiskAnalysisVIDocument getConfig1PortDocument() {
        return (VirsaCCRiskAnalysisVIDocument)super.getPort(new QName("urn:VirsaCCRiskAnalysisWSD", "Config1Port_Document"), VirsaCCRiskAnalysisVIDocument.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns VirsaCCRiskAnalysisVIDocument
     */
    @WebEndpoint(name = "Config1Port_Document")
    public VirsaCCRiskAnalysisVIDocument getConfig1PortDocument(WebServiceFeature... features) {
        return (VirsaCCRiskAnalysisVIDocument)super.getPort(new QName("urn:VirsaCCRiskAnalysisWSD", "Config1Port_Document"), VirsaCCRiskAnalysisVIDocument.class, features);
    }

}
