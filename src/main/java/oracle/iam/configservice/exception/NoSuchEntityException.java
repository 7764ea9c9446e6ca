package oracle.iam.configservice.exception;

/**
 * Thrown when the configuration service does not know the entity type.
 */
public class NoSuchEntityException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    public NoSuchEntityException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString, or null for a null cause.
     */
    public NoSuchEntityException(Throwable cause) {
        super(cause);
    }

    public NoSuchEntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
