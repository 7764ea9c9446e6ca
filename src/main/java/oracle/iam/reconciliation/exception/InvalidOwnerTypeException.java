package oracle.iam.reconciliation.exception;

/**
 * The owner type of a reconciliation event is not one the operation takes.
 */
public class InvalidOwnerTypeException extends ReconciliationException {

    /**
     * Unchecked; a catch of ReconciliationException also catches an owner type that the operation
     * refuses.
     */
    private static final long serialVersionUID = 1L;

    public InvalidOwnerTypeException() {
        super();
    }

    public InvalidOwnerTypeException(String message) {
        super(message);
    }

    public InvalidOwnerTypeException(Throwable cause) {
        super(cause);
    }

    public InvalidOwnerTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
