package oracle.iam.reconciliation.exception;

/**
 * The child (multi-valued) data of a reconciliation event cannot be applied.
 */
public class ChildReconException extends ReconciliationException {

    /**
     * Unchecked; a catch of ReconciliationException also catches a failure of the event's child
     * data.
     */
    private static final long serialVersionUID = 1L;

    public ChildReconException() {
        super();
    }

    public ChildReconException(String message) {
        super(message);
    }

    public ChildReconException(Throwable cause) {
        super(cause);
    }

    public ChildReconException(String message, Throwable cause) {
        super(message, cause);
    }
}
