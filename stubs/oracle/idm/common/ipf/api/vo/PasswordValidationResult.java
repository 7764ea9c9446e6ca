// Stand-in for oracle.idm.common.ipf.api.vo.PasswordValidationResult, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo;

import java.util.Locale;
import java.util.Map;

import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.api.vo.desc.PasswordPolicyDescription;

/** The outcome of checking a password against a policy. */
public class PasswordValidationResult {

    private final boolean valid;

    private final PasswordPolicyDescription policy;

    private final PasswordPolicyDescription violations;

    private final Map<String, Object> policyInfo;

    public PasswordValidationResult(boolean valid, PasswordPolicyDescription policy,
                                    PasswordPolicyDescription violations, Map<String, Object> policyInfo) {
        this.valid = valid;
        this.policy = policy;
        this.violations = violations;
        this.policyInfo = policyInfo;
    }

    public boolean isValid() {
        return valid;
    }

    public void localize(Locale locale) throws PasswordManagementException {
        policy.localize(locale);
        violations.localize(locale);
    }

    /** The rules that the password breaks, as text. */
    public String getDisplayValue() {
        return violations.toString();
    }

    public PasswordPolicyDescription getPasswordPolicyDescription() {
        return policy;
    }

    public PasswordPolicyDescription getPasswordPolicyViolationsDescription() {
        return violations;
    }

    /** The lifecycle settings of the policy (such as expiry and warning), by name. */
    public Map<String, Object> getPasswordPolicyInfo() {
        return policyInfo;
    }
}
