/*
 * Unchecked ReconciliationException without fields, so callers need not declare it; its four
 * constructors forward message and cause to the parent unchanged.
 */
package oracle.iam.reconciliation.exception;

/**
 * No reconciliation event has the key given.
 */
public class NoSuchEventException extends ReconciliationException {

    private static final long serialVersionUID = 1L;

    public NoSuchEventException() {
        super();
    }

    public NoSuchEventException(String message) {
        super(message);
    }

    public NoSuchEventException(Throwable cause) {
        super(cause);
    }

    public NoSuchEventException(String message, Throwable cause) {
        super(message, cause);
    }
}
