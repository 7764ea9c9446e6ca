package oracle.iam.configservice.exception;

/**
 * Thrown when the entity has no attribute category of the given name.
 */
public class NoSuchCategoryException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    public NoSuchCategoryException(String message) {
        super(message);
    }

    public NoSuchCategoryException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The only constructor here that sets an error code and data; the message is used as given,
     * not looked up in the bundle.
     */
    public NoSuchCategoryException(String message, String errorCode, java.io.Serializable[] errorData) {
        super(message);
        setErrorCode(errorCode);
        setErrorData(errorData);
    }
}
