package oracle.iam.passwordmgmt.vo.rules;

import java.io.Serializable;

/**
 * The description of one rule of a password policy, as shown to the user.
 */
public class PasswordRuleDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction. A null value is appended as the text "null" by
     * getValidationErrorMessage.
     */
    private final String displayValue;

    public PasswordRuleDescription(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
