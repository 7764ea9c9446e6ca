package oracle.iam.configservice.exception;

/**
 * Thrown when an attribute category of the given name already exists.
 */
public class DuplicateCategoryException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; the error code, data and error list stay null until set.
     */
    public DuplicateCategoryException(String message) {
        super(message);
    }

    public DuplicateCategoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
