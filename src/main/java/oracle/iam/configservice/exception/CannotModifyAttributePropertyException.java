package oracle.iam.configservice.exception;

/**
 * Thrown when a property of an attribute may not be changed.
 */
public class CannotModifyAttributePropertyException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; the error code, data and error list stay null until set.
     */
    public CannotModifyAttributePropertyException(String message) {
        super(message);
    }

    public CannotModifyAttributePropertyException(String message, Throwable cause) {
        super(message, cause);
    }
}
