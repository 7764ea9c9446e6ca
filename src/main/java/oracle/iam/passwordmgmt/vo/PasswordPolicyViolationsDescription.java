package oracle.iam.passwordmgmt.vo;

/**
 * The description of the rules of a password policy that a password breaks.
 */
public class PasswordPolicyViolationsDescription extends PasswordPolicyDescription {

    /**
     * Adds nothing to its parent; only the type sets a list of broken rules apart from a full
     * policy description.
     */
    private static final long serialVersionUID = 1L;
}
