package oracle.iam.configservice.exception;

/**
 * Thrown when the lookup of an attribute does not exist.
 */
public class InvalidLookupException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    public InvalidLookupException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString, or null for a null cause.
     */
    public InvalidLookupException(Throwable cause) {
        super(cause);
    }

    public InvalidLookupException(String message, Throwable cause) {
        super(message, cause);
    }
}
