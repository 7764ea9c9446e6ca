/*
 * Reports an unknown attribute as a UserManagerException subtype, so handlers catching
 * UserManagerException also catch it; it holds no state, and each constructor delegates to the
 * parent with the same arguments.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: unknown attribute.
 */
public class UnknownAttributeException extends UserManagerException {

    /**
     * Explicit serial version for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    public UnknownAttributeException() {
        super();
    }

    public UnknownAttributeException(String message) {
        super(message);
    }

    public UnknownAttributeException(Throwable cause) {
        super(cause);
    }

    public UnknownAttributeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnknownAttributeException(String message, String errorCode) {
        super(message, errorCode);
    }

    public UnknownAttributeException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
