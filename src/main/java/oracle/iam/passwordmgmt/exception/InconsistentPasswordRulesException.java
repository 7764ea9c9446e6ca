package oracle.iam.passwordmgmt.exception;

/**
 * Thrown when the rules of a password policy contradict each other.
 */
public class InconsistentPasswordRulesException extends oracle.iam.platform.utils.SuperRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Callers set the error code and data after construction, as validatePolicy does.
     */
    public InconsistentPasswordRulesException(String message) {
        super(message);
    }

    public InconsistentPasswordRulesException(Throwable cause) {
        super(cause);
    }
}
