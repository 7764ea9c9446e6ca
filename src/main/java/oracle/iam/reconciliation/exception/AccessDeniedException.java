/*
 * Unchecked through ReconciliationException, so methods can throw it without declaring it; it
 * holds no state, and its four constructors forward message and cause unchanged for getMessage and
 * getCause.
 */
package oracle.iam.reconciliation.exception;

/**
 * The caller may not take the reconciliation operation.
 */
public class AccessDeniedException extends ReconciliationException {

    private static final long serialVersionUID = 1L;

    public AccessDeniedException() {
        super();
    }

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(Throwable cause) {
        super(cause);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
}
