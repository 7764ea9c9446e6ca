/*
 * JAXB root type that maps an AuthorizationPolicies XML element to a list of AuthorizationPolicy
 * entries, read and written directly through the field because of field access.
 */
package oracle.iam.sso.oam.impl.resource.seed.pojo;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AuthorizationPolicies")
@XmlAccessorType(XmlAccessType.FIELD)
public class AuthzPolicyList {

    /**
     * Each repeated AuthorizationPolicy child element becomes one entry of this list, in document
     * order, and marshalling writes one such element per entry.
     */
    @XmlElement(name = "AuthorizationPolicy")
    private List<AuthorizationPolicy> authorizationPolicies;

    public List<AuthorizationPolicy> getAuthorizationPolicies() {
        return authorizationPolicies;
    }

    public void setAuthorizationPolicies(List<AuthorizationPolicy> authorizationPolicies) {
        this.authorizationPolicies = authorizationPolicies;
    }
    
    @Override
    public String toString() {
        return "AuthzPolicyList [authenticationPolicies=" + authorizationPolicies +"]";
    }

}
