package oracle.iam.configservice.exception;

/**
 * Thrown when a required attribute with no default value is to be hidden.
 */
public class CannotHideMandatoryWithoutDefaultException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; the error code, error data and error list stay null until a caller sets them.
     */
    public CannotHideMandatoryWithoutDefaultException(String message) {
        super(message);
    }

    public CannotHideMandatoryWithoutDefaultException(String message, Throwable cause) {
        super(message, cause);
    }
}
