package oracle.iam.configservice.exception;

/**
 * Thrown when a property of a system attribute is to be changed.
 */
public class CannotModifyForSystemAttributeException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; the error code, data and error list stay null until set.
     */
    public CannotModifyForSystemAttributeException(String message) {
        super(message);
    }

    public CannotModifyForSystemAttributeException(String message, Throwable cause) {
        super(message, cause);
    }
}
