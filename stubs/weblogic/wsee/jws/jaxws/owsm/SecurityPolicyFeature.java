// Stand-in for weblogic.wsee.jws.jaxws.owsm.SecurityPolicyFeature, from the application server web-service runtime (no registry serves it).
package weblogic.wsee.jws.jaxws.owsm;

import javax.xml.ws.WebServiceFeature;

/** Attaches a named web-service security policy to a port. */
public class SecurityPolicyFeature extends WebServiceFeature {

    private final String policy;

    public SecurityPolicyFeature(String policy) {
        this.policy = policy;
        this.enabled = true;
    }

    public String getID() {
        return "weblogic.wsee.jws.jaxws.owsm.SecurityPolicyFeature";
    }

    public String getPolicy() {
        return policy;
    }
}
