package oracle.iam.selfservice.exception;

/**
 * Thrown when the new password breaks the password policy, or the policy forbids self recovery.
 */
public class PasswordPolicyException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    public PasswordPolicyException(String message) {
        super(message);
    }

    /**
     * Message alone or with a cause; no message code can be attached.
     */
    public PasswordPolicyException(String message, Throwable cause) {
        super(message, cause);
    }
}
