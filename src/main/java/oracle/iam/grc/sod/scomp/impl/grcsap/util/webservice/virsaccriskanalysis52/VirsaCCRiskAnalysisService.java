package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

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

@WebServiceClient(
    name = "VirsaCCRiskAnalysisService", 
    wsdlLocation = "http://sap-host.example:50000/VirsaCCRiskAnalysisService/Config1?wsdl", 
    targetNamespace = "urn:VirsaCCRiskAnalysisWSD") 
public class VirsaCCRiskAnalysisService extends Service {

	/**
	 * This is set once in the static block and may stay null if building the URL failed.
	 */
	private final static URL VIRSACCRISKANALYSISSERVICE_WSDL_LOCATION;

	private final static Logger logger = Logger.getLogger(oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.VirsaCCRiskAnalysisService.class.getName());

	static {
		URL url = null;
		try {
			//We will check for WebLogic portable WSDL resolution support

			// Step A > use the provider() method to return the default Provider instance that is currently in effect
			Provider provider = Provider.provider();
			// This stays null outside WebLogic, which skips the provider lookup below.
			Class wlsProviderClass = null;
			Method wlsLocateWsdl = null;
			try {
			    // B. query for the Mark-up class/method
				wlsProviderClass = Class.forName("weblogic.wsee.jaxws.spi.WLSProvider");
				// Either exception leaves the method null, so the code falls back to the fixed
				// URL.
				wlsLocateWsdl = wlsProviderClass.getMethod("locateWsdl", Class.class);
			} catch(ClassNotFoundException ex) {
			    // ignore
			} catch(NoSuchMethodException nsmex ) {
			    // ignore
			}

			// C. condition - provider is implementation provided by WebLogic and method has been located
			if(wlsLocateWsdl != null && wlsProviderClass.isAssignableFrom(provider.getClass())) {
				// Use the method to find the wsdl location url
				try {
					// Any reflection failure leaves url null, and the fallback below then applies.
					url = (URL)wlsLocateWsdl.invoke(provider, VirsaCCRiskAnalysisService.class);
				} catch (IllegalAccessException e) {
					// ignore
				} catch (IllegalArgumentException e) {
					// ignore
				} catch (InvocationTargetException e) {
					// ignore
				}
			}

			// This runs when not on WebLogic or when the lookup returned nothing.
			if(url == null) {
				URL baseUrl;
				baseUrl = oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.VirsaCCRiskAnalysisService.class.getResource(".");
				// The spec is an absolute http URL, so baseUrl does not change the result, even if
				// getResource returned null.
				url = new URL(baseUrl, "http://sap-host.example:50000/VirsaCCRiskAnalysisService/Config1?wsdl");
			}
		} catch (MalformedURLException e) {
			// After this warning url is still null, so the default constructor passes a null WSDL
			// location to Service.
			logger.warning("Failed to create URL for the wsdl Location: 'http://sap-host.example:50000/VirsaCCRiskAnalysisService/Config1?wsdl', retrying as a local file");
			logger.warning(e.getMessage());
		}
		VIRSACCRISKANALYSISSERVICE_WSDL_LOCATION = url;
	}

	/**
	 * Use this constructor to point at a different host's WSDL instead of the built-in address.
	 */
	public VirsaCCRiskAnalysisService(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public VirsaCCRiskAnalysisService() {
		// This QName must match the service name in the WSDL, or Service creation fails.
		super(VIRSACCRISKANALYSISSERVICE_WSDL_LOCATION, new QName("urn:VirsaCCRiskAnalysisWSD", "VirsaCCRiskAnalysisService"));
	}

	/**
	 *
	 * @return
	 *     returns VirsaCCRiskAnalysisVIDocument
	 */
	@WebEndpoint(name = "Config1Port_Document")
	public VirsaCCRiskAnalysisVIDocument getConfig1PortDocument() {
		// The port QName has to match the WSDL port name exactly; each call builds a new proxy.
		return super.getPort(new QName("urn:VirsaCCRiskAnalysisWSD", "Config1Port_Document"), VirsaCCRiskAnalysisVIDocument.class);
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
		// Features passed here override only the ones given; the rest keep their defaults.
		return super.getPort(new QName("urn:VirsaCCRiskAnalysisWSD", "Config1Port_Document"), VirsaCCRiskAnalysisVIDocument.class, features);
	}

}
