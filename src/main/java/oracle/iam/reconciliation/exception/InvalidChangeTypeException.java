package oracle.iam.reconciliation.exception;

/**
 * The change type of a reconciliation event is not one the operation takes.
 */
public class InvalidChangeTypeException extends ReconciliationException {

    /**
     * Unchecked; a catch of ReconciliationException also catches a change type that the operation
     * refuses.
     */
    private static final long serialVersionUID = 1L;

    public InvalidChangeTypeException() {
        super();
    }

    public InvalidChangeTypeException(String message) {
        super(message);
    }

    public InvalidChangeTypeException(Throwable cause) {
        super(cause);
    }

    public InvalidChangeTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
