package oracle.iam.OIMMigration.exception;

/**
 * Thrown when the search criteria of an export cannot be turned into a query.
 */
public class InvalidSearchOptionException extends Exception {

    /**
     * Fixed serial version; keep it while the serialized form stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public InvalidSearchOptionException() {
        super();
    }

    public InvalidSearchOptionException(String message) {
        super(message);
    }
}
