// Stand-in for oracle.j2ee.ws.common.jaxws.ServiceDelegateImpl, from the application server web-service runtime (no registry serves it).
package oracle.j2ee.ws.common.jaxws;

/** Stand-in class; holds only the members that the project calls. */
public class ServiceDelegateImpl {
}
