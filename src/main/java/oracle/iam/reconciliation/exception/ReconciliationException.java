/*
 * Root of the reconciliation errors; because it extends RuntimeException, it and every subclass
 * are unchecked and need no throws clause, and its four constructors mirror RuntimeException's.
 */
package oracle.iam.reconciliation.exception;

/**
 * A failure of reconciliation.
 */
public class ReconciliationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ReconciliationException() {
        super();
    }

    public ReconciliationException(String message) {
        super(message);
    }

    public ReconciliationException(Throwable cause) {
        super(cause);
    }

    public ReconciliationException(String message, Throwable cause) {
        super(message, cause);
    }
}
