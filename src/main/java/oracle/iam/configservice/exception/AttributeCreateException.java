package oracle.iam.configservice.exception;

/**
 * Thrown when a new attribute of an entity can't be created.
 */
public class AttributeCreateException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    public AttributeCreateException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as cause; the error code stays null unless set.
     */
    public AttributeCreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
