package oracle.iam.configservice.exception;

/**
 * Thrown when the logged-in user may not read or change the configuration of an entity.
 */
public class AccessDeniedException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    public AccessDeniedException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString, or null for a null cause.
     */
    public AccessDeniedException(Throwable cause) {
        super(cause);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
}
