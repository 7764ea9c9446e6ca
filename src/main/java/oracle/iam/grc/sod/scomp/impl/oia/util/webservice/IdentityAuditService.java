/*
 * JAX-WS `Service` subclass bound to the `IdentityAuditService` service and its
 * `IdentityAuditServiceHttpPort` port in the service namespace. A static initializer resolves a
 * default WSDL location once at class load, and the no-argument constructor uses it. The other
 * constructor takes an explicit location and service name.
 */
package oracle.iam.grc.sod.scomp.impl.oia.util.webservice;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "IdentityAuditService", targetNamespace = "http://service.api.rbacx.vaau.com", wsdlLocation = "http://oia-server.example:11596/rbacx/ws/auditService?wsdl")
public class IdentityAuditService
    extends Service
{

    /**
     * Set only by the static block below; left null if resolution throws.
     */
    private static URL wsdlLocationURL;
    private static Logger logger;

    /**
     * Uses the WSDL location resolved at class load, which is null if that resolution failed.
     */
    public IdentityAuditService() {
        super(wsdlLocationURL, new QName("http://service.api.rbacx.vaau.com", "IdentityAuditService"));
    }

    public IdentityAuditService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "IdentityAuditServiceHttpPort")
    public IdentityAuditServicePortType getIdentityAuditServiceHttpPort() {
        return super.getPort(new QName("http://service.api.rbacx.vaau.com", "IdentityAuditServiceHttpPort"), IdentityAuditServicePortType.class);
    }

    @WebEndpoint(name = "IdentityAuditServiceHttpPort")
    public IdentityAuditServicePortType getIdentityAuditServiceHttpPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://service.api.rbacx.vaau.com", "IdentityAuditServiceHttpPort"), IdentityAuditServicePortType.class, features);
    }
    
    /**
     * Tries three steps in order: resolve "." against this class's location, then look up the WSDL
     * string as a class resource, then use the working directory as a base. The WSDL string is an
     * absolute URL, so `new URL(base, spec)` returns that URL and ignores the base. A
     * `MalformedURLException` is only logged, at `Level.ALL`.
     */
    static
    {

        try
        {
            logger=Logger.getLogger("oracle.iam.grc.sod.scomp.impl.oia.util.webservice.IdentityAuditService");

            java.net.URL baseUrl;

            baseUrl=IdentityAuditService.class.getResource(".");

            if(baseUrl == null)
            {
                wsdlLocationURL=IdentityAuditService.class.getResource("http://oia-server.example:11596/rbacx/ws/auditService?wsdl");

                if(wsdlLocationURL == null)
                {
                    baseUrl=new java.io.File(".").toURL();
                    wsdlLocationURL=new java.net.URL(baseUrl, "http://oia-server.example:11596/rbacx/ws/auditService?wsdl");
                }
            }
            else
            {
                wsdlLocationURL=new java.net.URL(baseUrl, "http://oia-server.example:11596/rbacx/ws/auditService?wsdl");
            }
        }
        catch(MalformedURLException e)
        {
            logger.log(Level.ALL, "Failed to create wsdlLocationURL using http://oia-server.example:11596/rbacx/ws/auditService?wsdl",  e);
        }
    }


}
