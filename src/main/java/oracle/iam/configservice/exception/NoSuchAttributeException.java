package oracle.iam.configservice.exception;

/**
 * Thrown when the entity type has no attribute of the given name.
 */
public class NoSuchAttributeException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * validateCreateAttribute treats this exception as proof that a name is still free.
     */
    public NoSuchAttributeException(String message) {
        super(message);
    }

    public NoSuchAttributeException(Throwable cause) {
        super(cause);
    }

    public NoSuchAttributeException(String message, Throwable cause) {
        super(message, cause);
    }
}
