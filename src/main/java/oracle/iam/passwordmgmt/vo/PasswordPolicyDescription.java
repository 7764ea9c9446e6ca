package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;

/**
 * The description of a password policy that is shown to the user who sets a password.
 */
public class PasswordPolicyDescription implements Serializable {

    private static final long serialVersionUID = 1L;
}
