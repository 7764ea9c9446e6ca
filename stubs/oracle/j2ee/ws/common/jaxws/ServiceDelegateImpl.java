// Stand-in for oracle.j2ee.ws.common.jaxws.ServiceDelegateImpl, from the application server web-service runtime (no registry serves it).
package oracle.j2ee.ws.common.jaxws;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

/** A web-service client made from a WSDL; it hands on to the JAX-WS service of the platform. */
public class ServiceDelegateImpl {

    private final Service service;

    public ServiceDelegateImpl(URL wsdl, QName serviceName, Class<?> serviceClass) {
        service = Service.create(wsdl, serviceName);
    }

    public <T> T getPort(QName portName, Class<T> portType) {
        return service.getPort(portName, portType);
    }
}
