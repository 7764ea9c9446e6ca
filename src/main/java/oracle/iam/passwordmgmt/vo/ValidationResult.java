package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;

/**
 * The result of checking a password against a password policy.
 */
public class ValidationResult implements Serializable {

    private static final long serialVersionUID = 1L;
}
