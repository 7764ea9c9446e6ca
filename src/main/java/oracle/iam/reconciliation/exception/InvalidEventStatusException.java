package oracle.iam.reconciliation.exception;

/**
 * A reconciliation event is not in a status that allows the operation.
 */
public class InvalidEventStatusException extends ReconciliationException {

    /**
     * Unchecked; a catch of ReconciliationException also catches an event whose status forbids the
     * operation.
     */
    private static final long serialVersionUID = 1L;

    public InvalidEventStatusException() {
        super();
    }

    public InvalidEventStatusException(String message) {
        super(message);
    }

    public InvalidEventStatusException(Throwable cause) {
        super(cause);
    }

    public InvalidEventStatusException(String message, Throwable cause) {
        super(message, cause);
    }
}
