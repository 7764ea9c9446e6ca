/*
 * Runtime exception for a rejected password that carries two descriptions: one of the whole policy
 * and one of the rules broken. Its message is the violations description's display value.
 */
package oracle.iam.passwordmgmt.exception;

import oracle.iam.passwordmgmt.vo.PasswordPolicyDescription;
import oracle.iam.passwordmgmt.vo.PasswordPolicyViolationsDescription;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Thrown when a password breaks its password policy: holds the policy's description and the
 * description of the rules that the password breaks.
 */
public class InvalidPasswordException extends SuperRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Both descriptions are fixed at construction, and either may be null.
     */
    private final PasswordPolicyDescription passwordPolicyDescription;

    private final PasswordPolicyViolationsDescription policyViolationsDescription;

    public InvalidPasswordException(PasswordPolicyDescription passwordPolicyDescription,
            PasswordPolicyViolationsDescription policyViolationsDescription) {
        // With no violations description, the message is null.
        super(policyViolationsDescription == null ? null : policyViolationsDescription.getDisplayValue());
        this.passwordPolicyDescription = passwordPolicyDescription;
        this.policyViolationsDescription = policyViolationsDescription;
    }

    public PasswordPolicyDescription getPasswordPolicyDescription() {
        return passwordPolicyDescription;
    }

    public PasswordPolicyViolationsDescription getPolicyViolationsDescription() {
        return policyViolationsDescription;
    }
}
