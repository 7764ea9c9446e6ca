// Stand-in for weblogic.wsee.jws.jaxws.owsm.SecurityPolicyFeature, from the application server web-service runtime (no registry serves it).
package weblogic.wsee.jws.jaxws.owsm;

/** Stand-in class; holds only the members that the project calls. */
public class SecurityPolicyFeature {
}
