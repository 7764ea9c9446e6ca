package oracle.iam.selfservice.exception;

/**
 * Thrown when the lookup of the system challenge questions can't be read.
 */
public class InvalidLookupException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    public InvalidLookupException(String message) {
        super(message);
    }

    /**
     * Both forms take a message; this one also keeps the cause.
     */
    public InvalidLookupException(String message, Throwable cause) {
        super(message, cause);
    }
}
