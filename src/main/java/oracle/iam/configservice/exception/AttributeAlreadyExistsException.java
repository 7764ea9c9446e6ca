package oracle.iam.configservice.exception;

/**
 * Thrown when the entity already has an attribute of the given name.
 */
public class AttributeAlreadyExistsException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * ConfigurationUtil passes just the attribute name as the message, with no error code.
     */
    public AttributeAlreadyExistsException(String message) {
        super(message);
    }

    public AttributeAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
