package oracle.iam.sso.oam.impl.resource.seed.pojo;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The AuthenticationPolicies document of the access server's policy REST interface and of the seeding template: a
 * list of AuthenticationPolicy elements directly under the root.
 */
@XmlRootElement(name = "AuthenticationPolicies")
@XmlAccessorType(XmlAccessType.FIELD)
public class AuthnPolicyList {

    @XmlElement(name = "AuthenticationPolicy")
    private List<AuthenticationPolicy> authenticationPolicies;

    public List<AuthenticationPolicy> getAuthenticationPolicies() {
        return authenticationPolicies;
    }

    public void setAuthenticationPolicies(List<AuthenticationPolicy> authenticationPolicies) {
        this.authenticationPolicies = authenticationPolicies;
    }

    @Override
    public String toString() {
        return "AuthnPolicyList [authenticationPolicies=" + authenticationPolicies + "]";
    }

}
