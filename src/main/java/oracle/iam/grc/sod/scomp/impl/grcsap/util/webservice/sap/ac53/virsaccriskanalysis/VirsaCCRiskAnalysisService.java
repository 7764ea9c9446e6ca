/*
 * Builds JAX-WS client proxies for the risk analysis web service. A static initializer resolves
 * the WSDL location once, when the class loads. The no-argument constructor pairs that location
 * with the fixed service QName. The two-argument constructor lets a caller supply both instead.
 * Either way, getConfig1PortDocument then returns a proxy typed as VirsaCCRiskAnalysisVIDocument,
 * whose execRiskAnalysis call sends the request.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * JAX-WS client for the Virsa CC risk analysis service.
 */
@WebServiceClient(name = "VirsaCCRiskAnalysisService", targetNamespace = "urn:VirsaCCRiskAnalysisWSD", wsdlLocation = "file:/D:/ant_grctest_19JUL2012/wsdl/grc53/VirsaCCRiskAnalysisService/main.wsdl")
public class VirsaCCRiskAnalysisService
        extends Service
{

    /**
     * Assigned exactly once, in the static block; it holds null when building the URL threw.
     */
    private final static URL VIRSACCRISKANALYSISSERVICE_WSDL_LOCATION;

    private final static Logger logger = Logger.getLogger(VirsaCCRiskAnalysisService.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            // The spec passed next is an absolute file: URL, so it decides the result rather than
            // this class-relative base.
            baseUrl = VirsaCCRiskAnalysisService.class.getResource(".");
            url = new URL(baseUrl, "file:/D:/ant_grctest_19JUL2012/wsdl/grc53/VirsaCCRiskAnalysisService/main.wsdl");
        } catch (MalformedURLException e) {
            // Failure is only logged here, so the location ends up null.
            logger.warning("Failed to create URL for the wsdl Location: 'file:/D:/ant_grctest_19JUL2012/wsdl/grc53/VirsaCCRiskAnalysisService/main.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // This assignment sits outside the try so that the final field is definitely assigned on
        // both the success and the exception path.
        VIRSACCRISKANALYSISSERVICE_WSDL_LOCATION = url;
    }

    /**
     * Used when the WSDL must come from somewhere other than the built-in location.
     */
    public VirsaCCRiskAnalysisService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public VirsaCCRiskAnalysisService() {
        // The namespace and local name must match the service element in the WSDL, or the service
        // cannot be resolved.
        super(VIRSACCRISKANALYSISSERVICE_WSDL_LOCATION, new QName("urn:VirsaCCRiskAnalysisWSD", "VirsaCCRiskAnalysisService"));
    }

    /**
     * @return returns VirsaCCRiskAnalysisVIDocument
     */
    @WebEndpoint(name = "Config1Port_Document")
    public VirsaCCRiskAnalysisVIDocument getConfig1PortDocument() {
        // Names the Config1Port_Document port, and binds the returned proxy to the endpoint
        // interface.
        return super.getPort(new QName("urn:VirsaCCRiskAnalysisWSD", "Config1Port_Document"), VirsaCCRiskAnalysisVIDocument.class);
    }

    /**
     * @param features A list of WebServiceFeature to configure on the proxy. Supported features not in the <code>features</code>  parameter will have their default values.
     * @return returns VirsaCCRiskAnalysisVIDocument
     */
    @WebEndpoint(name = "Config1Port_Document")
    public VirsaCCRiskAnalysisVIDocument getConfig1PortDocument(WebServiceFeature... features) {
        // Same port as the overload above, with the given features configured on the proxy.
        return super.getPort(new QName("urn:VirsaCCRiskAnalysisWSD", "Config1Port_Document"), VirsaCCRiskAnalysisVIDocument.class, features);
    }

}
