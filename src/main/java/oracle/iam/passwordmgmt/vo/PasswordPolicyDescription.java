package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.passwordmgmt.vo.rules.PasswordRuleDescription;

/**
 * The description of a password policy that is shown to the user who sets a password: a header
 * and the description of each rule.
 */
public class PasswordPolicyDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private String headerDisplayValue;

    /**
     * Never null; the list itself is handed out, so callers such as Utils add rule descriptions to
     * it directly.
     */
    private final List<PasswordRuleDescription> passwordRulesDescription = new ArrayList<PasswordRuleDescription>();

    public String getHeaderDisplayValue() {
        return headerDisplayValue;
    }

    public void setHeaderDisplayValue(String headerDisplayValue) {
        this.headerDisplayValue = headerDisplayValue;
    }

    /** The header. */
    public String getDisplayValue() {
        // Only the header, without rules; InvalidPasswordException takes it as its message.
        return headerDisplayValue;
    }

    public List<PasswordRuleDescription> getPasswordRulesDescription() {
        return passwordRulesDescription;
    }
}
