package oracle.iam.configservice.exception;

/**
 * Thrown when an encrypted attribute is to be made searchable.
 */
public class EncryptedAttributeCannotBeSearchableException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * ConfigurationUtil passes the attribute name as the message when an encrypted attribute is
     * searchable.
     */
    public EncryptedAttributeCannotBeSearchableException(String message) {
        super(message);
    }

    public EncryptedAttributeCannotBeSearchableException(String message, Throwable cause) {
        super(message, cause);
    }
}
