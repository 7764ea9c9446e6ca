/*
 * A checked configuration-service error raised when an attribute definition fails its checks, with
 * a message and an optional cause.
 */
package oracle.iam.configservice.exception;

/**
 * Thrown when an attribute definition fails its checks.
 */
public class AttributeValidationFailedException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * The error code and data from ConfigManagerException are left null here.
     */
    public AttributeValidationFailedException(String message) {
        super(message);
    }

    public AttributeValidationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
