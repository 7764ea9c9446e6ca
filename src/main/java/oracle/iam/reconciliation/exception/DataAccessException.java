/*
 * Unchecked ReconciliationException that is separate from DBAccessException, so a catch of one
 * misses the other; its constructors forward message and cause unchanged.
 */
package oracle.iam.reconciliation.exception;

/**
 * A query of reconciliation data failed.
 */
public class DataAccessException extends ReconciliationException {

    private static final long serialVersionUID = 1L;

    public DataAccessException() {
        super();
    }

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(Throwable cause) {
        super(cause);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
