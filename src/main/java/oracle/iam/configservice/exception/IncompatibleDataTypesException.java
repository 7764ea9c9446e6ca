package oracle.iam.configservice.exception;

/**
 * Thrown when an attribute's new data type can't hold its old values.
 */
public class IncompatibleDataTypesException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; the error code, data and error list stay null until set.
     */
    public IncompatibleDataTypesException(String message) {
        super(message);
    }

    public IncompatibleDataTypesException(String message, Throwable cause) {
        super(message, cause);
    }
}
