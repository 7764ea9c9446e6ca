// Stand-in for oracle.idm.common.ipf.api.vo.PasswordPolicy, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo;

import java.util.Map;

import oracle.idm.common.ipf.api.vo.desc.PasswordPolicyDescription;

/** A password policy: its description and lifecycle settings. */
public class PasswordPolicy {

    private final PasswordPolicyDescription description;

    private final Map<String, Object> info;

    public PasswordPolicy(PasswordPolicyDescription description, Map<String, Object> info) {
        this.description = description;
        this.info = info;
    }

    public PasswordPolicyDescription getPasswordPolicyDescription() {
        return description;
    }

    /** The lifecycle settings of the policy (such as expiry and warning), by name. */
    public Map<String, Object> getPasswordPolicyInfo() {
        return info;
    }
}
