/*
 * A checked configuration-service error for an attribute that can't be made required, holding a
 * message and an optional cause.
 */
package oracle.iam.configservice.exception;

/**
 * Thrown when an attribute can't be made required.
 */
public class AttributeCannotBeRequiredException extends ConfigManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * The inherited error code and data stay null until a caller sets them.
     */
    public AttributeCannotBeRequiredException(String message) {
        super(message);
    }

    public AttributeCannotBeRequiredException(String message, Throwable cause) {
        super(message, cause);
    }
}
