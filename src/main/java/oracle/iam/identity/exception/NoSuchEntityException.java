/*
 * Subtype of UserManagerException holding nothing of its own; each constructor only delegates to
 * the parent constructor with the same parameter list, so handlers for the parent catch it too.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: no such entity.
 */
public class NoSuchEntityException extends UserManagerException {

    /**
     * Explicit so Java serialization does not fall back to a computed identifier.
     */
    private static final long serialVersionUID = 1L;

    public NoSuchEntityException() {
        super();
    }

    public NoSuchEntityException(String message) {
        super(message);
    }

    public NoSuchEntityException(Throwable cause) {
        super(cause);
    }

    public NoSuchEntityException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoSuchEntityException(String message, String errorCode) {
        super(message, errorCode);
    }

    public NoSuchEntityException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
