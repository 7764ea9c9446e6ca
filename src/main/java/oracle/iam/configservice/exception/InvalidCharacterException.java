package oracle.iam.configservice.exception;

/**
 * Thrown when a name holds characters that an attribute or category name may not hold.
 */
public class InvalidCharacterException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; the error code, data and error list stay null until set.
     */
    public InvalidCharacterException(String message) {
        super(message);
    }

    public InvalidCharacterException(String message, Throwable cause) {
        super(message, cause);
    }
}
