package oracle.iam.passwordmgmt.exception;

/**
 * Thrown when another password policy has the same priority.
 */
public class PasswordPriorityNotUniqueException extends oracle.iam.platform.utils.SuperRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Signals a priority clash between policies; the other constructor wraps an underlying failure
     * instead.
     */
    public PasswordPriorityNotUniqueException(String message) {
        super(message);
    }

    public PasswordPriorityNotUniqueException(Throwable cause) {
        super(cause);
    }
}
