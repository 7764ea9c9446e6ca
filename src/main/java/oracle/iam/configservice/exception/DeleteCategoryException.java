package oracle.iam.configservice.exception;

/**
 * Thrown when an attribute category can't be deleted.
 */
public class DeleteCategoryException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; the error code, data and error list stay null until set.
     */
    public DeleteCategoryException(String message) {
        super(message);
    }

    public DeleteCategoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
