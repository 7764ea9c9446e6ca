package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;

/**
 * A password policy: the rules that the passwords of the users it applies to must follow.
 */
public class PasswordPolicyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /** The key of the policy. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
