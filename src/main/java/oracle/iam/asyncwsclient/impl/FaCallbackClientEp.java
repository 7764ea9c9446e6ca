/*
 * Builds the JAX-WS service that returns proxies for the post-processing plugin request port,
 * described by "client.wsdl". The static initializer resolves the WSDL URL once, when the class
 * loads. If the URL is malformed, the error is stored rather than thrown, and it surfaces only
 * when a constructor without a URL argument asks for the default location. Constructors given
 * their own URL bypass that stored value, and those given a QName also replace the service name.
 * The two getters request a proxy from the base Service under one fixed port name, with or without
 * features.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "fa_callback_client_ep", targetNamespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", wsdlLocation = "client.wsdl")
public class FaCallbackClientEp
    extends Service
    implements Serializable
{

    /**
     * Set once at class load; null whenever the exception field below is non-null.
     */
    private final static URL FACALLBACKCLIENTEP_WSDL_LOCATION;
    private final static WebServiceException FACALLBACKCLIENTEP_EXCEPTION;
    /**
     * Default service name; it has to match a service element in client.wsdl.
     */
    private final static QName FACALLBACKCLIENTEP_QNAME = new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "fa_callback_client_ep");

    static {
        WebServiceException e = null;
        URL url = null;
        try {
            // Resolved against the URL of this class's own package directory, so client.wsdl has
            // to sit in that package on the classpath.
            url = new URL(FaCallbackClientEp.class.getResource("."), "client.wsdl");
        } catch (MalformedURLException murl) {
            // Stored rather than thrown so the class can still load; the error is raised later by
            // __getWsdlLocation.
            e = new WebServiceException(murl);
        }
        FACALLBACKCLIENTEP_WSDL_LOCATION = url;
        FACALLBACKCLIENTEP_EXCEPTION = e;
    }

    public FaCallbackClientEp() {
        // Throws the stored exception here if the default WSDL URL could not be built.
        super(__getWsdlLocation(), FACALLBACKCLIENTEP_QNAME);
    }

    public FaCallbackClientEp(WebServiceFeature... features) {
        super(__getWsdlLocation(), FACALLBACKCLIENTEP_QNAME, features);
    }

    public FaCallbackClientEp(URL wsdlLocation) {
        super(wsdlLocation, FACALLBACKCLIENTEP_QNAME);
    }

    public FaCallbackClientEp(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, FACALLBACKCLIENTEP_QNAME, features);
    }

    public FaCallbackClientEp(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public FaCallbackClientEp(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns PostProcessingPluginRequestPort
     */
    @WebEndpoint(name = "PostProcessingPluginRequestPort_pt")
    public PostProcessingPluginRequestPort getPostProcessingPluginRequestPortPt() {
        // The port QName has to match a port element in the WSDL for the base Service to produce
        // the proxy.
        return super.getPort(new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "PostProcessingPluginRequestPort_pt"), PostProcessingPluginRequestPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns PostProcessingPluginRequestPort
     */
    @WebEndpoint(name = "PostProcessingPluginRequestPort_pt")
    public PostProcessingPluginRequestPort getPostProcessingPluginRequestPortPt(WebServiceFeature... features) {
        // The features given here configure only this proxy; any supported feature that is left
        // out keeps its default.
        return super.getPort(new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "PostProcessingPluginRequestPort_pt"), PostProcessingPluginRequestPort.class, features);
    }

    private static URL __getWsdlLocation() {
        // Rethrows the same exception object saved at class load for each default-location
        // constructor.
        if (FACALLBACKCLIENTEP_EXCEPTION!= null) {
            throw FACALLBACKCLIENTEP_EXCEPTION;
        }
        return FACALLBACKCLIENTEP_WSDL_LOCATION;
    }

}
