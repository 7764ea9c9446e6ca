package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * The client of the risk analysis service (AC 10), from the service's description at the given
 * location; its port is the binding.
 */
@WebServiceClient(name = "service", targetNamespace = "urn:sap-com:document:sap:soap:functions:mc-style")
public class Service extends javax.xml.ws.Service {

    public Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "binding")
    public GRACRISKANALYSISWOUTNOWS getBinding() {
        // Namespace and local name must match the port in the service description, or getPort
        // cannot find it.
        return super.getPort(new QName("urn:sap-com:document:sap:soap:functions:mc-style", "binding"),
            GRACRISKANALYSISWOUTNOWS.class);
    }
}
