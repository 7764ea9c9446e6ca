/*
 * Marks an attribute that cannot be searched as a UserManagerException subtype, caught by any
 * handler for that parent; it keeps no state, and each constructor forwards its arguments upward
 * unchanged.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: unsearchable attribute.
 */
public class UnsearchableAttributeException extends UserManagerException {

    private static final long serialVersionUID = 1L;

    public UnsearchableAttributeException() {
        super();
    }

    public UnsearchableAttributeException(String message) {
        super(message);
    }

    public UnsearchableAttributeException(Throwable cause) {
        super(cause);
    }

    public UnsearchableAttributeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code is handed up beside the message as given.
     */
    public UnsearchableAttributeException(String message, String errorCode) {
        super(message, errorCode);
    }

    public UnsearchableAttributeException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
