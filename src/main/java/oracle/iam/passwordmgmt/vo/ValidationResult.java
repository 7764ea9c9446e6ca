/*
 * Holds the outcome of checking a password against a policy. The constructor sets four values: the
 * valid flag, the policy description, the violations and the policy info. The class has no
 * setters, so each value stays as constructed. getValidationErrorMessage is the one method that
 * derives anything: it turns the violations into display text.
 */
package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;

import oracle.iam.passwordmgmt.vo.rules.PasswordRuleDescription;

/**
 * The result of checking a password against a password policy.
 */
public class ValidationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean passwordValid;

    private PasswordPolicyDescription passwordPolicyDescription;

    private PasswordPolicyViolationsDescription policyViolationsDescription;

    private PasswordPolicyInfo passwordPolicyInfo;

    public ValidationResult(boolean passwordValid, PasswordPolicyDescription passwordPolicyDescription,
            PasswordPolicyViolationsDescription policyViolationsDescription, PasswordPolicyInfo passwordPolicyInfo) {
        this.passwordValid = passwordValid;
        this.passwordPolicyDescription = passwordPolicyDescription;
        this.policyViolationsDescription = policyViolationsDescription;
        this.passwordPolicyInfo = passwordPolicyInfo;
    }

    public boolean isPasswordValid() {
        return passwordValid;
    }

    public PasswordPolicyDescription getPasswordPolicyDescription() {
        return passwordPolicyDescription;
    }

    public PasswordPolicyViolationsDescription getPolicyViolationsDescription() {
        return policyViolationsDescription;
    }

    public PasswordPolicyInfo getPasswordPolicyInfo() {
        return passwordPolicyInfo;
    }

    /** The header of the violations followed by each broken rule, one a line. */
    public String getValidationErrorMessage() {
        // The header gets no separator after it, and each rule ends with a newline. For header "H"
        // and rules "a" and "b" the result is "Ha\nb\n".
        StringBuilder message = new StringBuilder();
        // With no violations the result is the empty string, not null.
        if (policyViolationsDescription != null) {
            // A null header is skipped, so the word null never appears in the message.
            if (policyViolationsDescription.getHeaderDisplayValue() != null)
                message.append(policyViolationsDescription.getHeaderDisplayValue());
            for (PasswordRuleDescription rule : policyViolationsDescription.getPasswordRulesDescription())
                message.append(rule.getDisplayValue()).append("\n");
        }
        return message.toString();
    }
}
