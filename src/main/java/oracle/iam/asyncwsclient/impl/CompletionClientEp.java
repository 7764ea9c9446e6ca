/*
 * Builds the JAX-WS service through which callers get proxies for the one-way completion port,
 * described by "completion.wsdl". The static initializer resolves that WSDL's URL once, when the
 * class loads. A malformed URL does not stop the class from loading: it is kept as an exception
 * and thrown only when a constructor that takes no URL asks for the default location. Constructors
 * given a URL skip that stored location, and those given a QName also replace the service name.
 * The two getters ask the base Service for a proxy under one fixed port name, with or without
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

@WebServiceClient(name = "completion_client_ep", targetNamespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", wsdlLocation = "completion.wsdl")
public class CompletionClientEp
    extends Service
    implements Serializable
{

    /**
     * Set once in the static block; stays null whenever the exception field below is non-null.
     */
    private final static URL COMPLETIONCLIENTEP_WSDL_LOCATION;
    private final static WebServiceException COMPLETIONCLIENTEP_EXCEPTION;
    /**
     * Service name used by every constructor not given a QName; it has to match a service element
     * in the WSDL or the base Service rejects it.
     */
    private final static QName COMPLETIONCLIENTEP_QNAME = new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "completion_client_ep");

    static {
        WebServiceException e = null;
        URL url = null;
        try {
            // Resolves relative to the directory URL of this class's package, so the WSDL is
            // expected beside the class file on the classpath.
            url = new URL(CompletionClientEp.class.getResource("."), "completion.wsdl");
        } catch (MalformedURLException murl) {
            // Wrapping the error instead of rethrowing defers the failure to the first constructor
            // that needs the default location.
            e = new WebServiceException(murl);
        }
        COMPLETIONCLIENTEP_WSDL_LOCATION = url;
        COMPLETIONCLIENTEP_EXCEPTION = e;
    }

    public CompletionClientEp() {
        // Throws the stored exception here if the WSDL URL could not be built.
        super(__getWsdlLocation(), COMPLETIONCLIENTEP_QNAME);
    }

    public CompletionClientEp(WebServiceFeature... features) {
        super(__getWsdlLocation(), COMPLETIONCLIENTEP_QNAME, features);
    }

    public CompletionClientEp(URL wsdlLocation) {
        super(wsdlLocation, COMPLETIONCLIENTEP_QNAME);
    }

    public CompletionClientEp(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, COMPLETIONCLIENTEP_QNAME, features);
    }

    public CompletionClientEp(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public CompletionClientEp(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns CompletionPluginPort
     */
    @WebEndpoint(name = "CompletionPluginPort_pt")
    public CompletionPluginPort getCompletionPluginPortPt() {
        // The port QName has to match a port element in the WSDL; the proxy type comes from the
        // CompletionPluginPort interface annotations.
        return super.getPort(new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "CompletionPluginPort_pt"), CompletionPluginPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns CompletionPluginPort
     */
    @WebEndpoint(name = "CompletionPluginPort_pt")
    public CompletionPluginPort getCompletionPluginPortPt(WebServiceFeature... features) {
        // Features such as a security policy feature are applied to this proxy only; the
        // completion client uses this overload for its secured policies.
        return super.getPort(new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "CompletionPluginPort_pt"), CompletionPluginPort.class, features);
    }

    private static URL __getWsdlLocation() {
        // Rethrows the exception saved at class load, so each default-location constructor fails
        // the same way.
        if (COMPLETIONCLIENTEP_EXCEPTION!= null) {
            throw COMPLETIONCLIENTEP_EXCEPTION;
        }
        return COMPLETIONCLIENTEP_WSDL_LOCATION;
    }

}
