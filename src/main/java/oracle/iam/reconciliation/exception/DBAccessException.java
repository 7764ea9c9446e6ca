/*
 * Unchecked ReconciliationException with no fields of its own; its four constructors mirror
 * RuntimeException's and forward message and cause unchanged, so getMessage and getCause read them
 * back.
 */
package oracle.iam.reconciliation.exception;

/**
 * The reconciliation tables cannot be reached.
 */
public class DBAccessException extends ReconciliationException {

    private static final long serialVersionUID = 1L;

    public DBAccessException() {
        super();
    }

    public DBAccessException(String message) {
        super(message);
    }

    public DBAccessException(Throwable cause) {
        super(cause);
    }

    public DBAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
