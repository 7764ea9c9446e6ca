/*
 * Unchecked ReconciliationException with no state of its own; a catch of ReconciliationException
 * also takes it, and its constructors forward message and cause unchanged.
 */
package oracle.iam.reconciliation.exception;

/**
 * The matched entity of a reconciliation event cannot be unlinked.
 */
public class UnmatchKeyException extends ReconciliationException {

    private static final long serialVersionUID = 1L;

    public UnmatchKeyException() {
        super();
    }

    public UnmatchKeyException(String message) {
        super(message);
    }

    public UnmatchKeyException(Throwable cause) {
        super(cause);
    }

    public UnmatchKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
