// Stand-in for oracle.j2ee.ws.server.jaxws.WebServiceContextImpl, from the application server web-service runtime (no registry serves it).
package oracle.j2ee.ws.server.jaxws;

/** Stand-in class; holds only the members that the project calls. */
public class WebServiceContextImpl {
}
