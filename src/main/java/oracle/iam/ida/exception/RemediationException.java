package oracle.iam.ida.exception;

/**
 * Signals a failure while remediating a policy violation.
 */
public class RemediationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RemediationException(Throwable cause) {
        // The message becomes the cause's toString, or null when the cause is null.
        super(cause);
    }
}
