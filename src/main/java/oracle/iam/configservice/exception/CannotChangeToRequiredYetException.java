package oracle.iam.configservice.exception;

/**
 * Thrown when an attribute can't be made required while rows lack a value for it.
 */
public class CannotChangeToRequiredYetException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; error code, data and error list stay null until a caller sets them.
     */
    public CannotChangeToRequiredYetException(String message) {
        super(message);
    }

    public CannotChangeToRequiredYetException(String message, Throwable cause) {
        super(message, cause);
    }
}
