/*
 * Unchecked ReconciliationException with no state of its own, so methods may throw it without
 * declaring it; each constructor forwards message and cause unchanged.
 */
package oracle.iam.reconciliation.exception;

/**
 * The data of a reconciliation event is not valid.
 */
public class InvalidEventException extends ReconciliationException {

    private static final long serialVersionUID = 1L;

    public InvalidEventException() {
        super();
    }

    public InvalidEventException(String message) {
        super(message);
    }

    public InvalidEventException(Throwable cause) {
        super(cause);
    }

    public InvalidEventException(String message, Throwable cause) {
        super(message, cause);
    }
}
