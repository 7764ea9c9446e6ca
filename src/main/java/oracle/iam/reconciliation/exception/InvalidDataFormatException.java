package oracle.iam.reconciliation.exception;

/**
 * A value given for reconciliation is not in the format of its attribute.
 */
public class InvalidDataFormatException extends ReconciliationException {

    /**
     * Unchecked; a catch of ReconciliationException also catches a value that fails its
     * attribute's format.
     */
    private static final long serialVersionUID = 1L;

    public InvalidDataFormatException() {
        super();
    }

    public InvalidDataFormatException(String message) {
        super(message);
    }

    public InvalidDataFormatException(Throwable cause) {
        super(cause);
    }

    public InvalidDataFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
