package oracle.iam.configservice.exception;

/**
 * Thrown when the category that an attribute names doesn't exist.
 */
public class CategoryDoesNotExistException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * ConfigurationUtil passes the category name as the whole message, with no error code.
     */
    public CategoryDoesNotExistException(String message) {
        super(message);
    }

    public CategoryDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
