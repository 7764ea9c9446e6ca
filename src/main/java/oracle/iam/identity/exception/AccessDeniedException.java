/*
 * Extends IdentityException, so it is checked, and adds no state; each constructor forwards its
 * arguments unchanged to the IdentityException constructor of the same shape.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: access denied.
 */
public class AccessDeniedException extends IdentityException {

    private static final long serialVersionUID = 1L;

    public AccessDeniedException() {
        super();
    }

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(Throwable cause) {
        super(cause);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Keeps errorCode for getErrorCode with no cause set; setErrorCode or copyErrorInfo can still
     * replace it later.
     */
    public AccessDeniedException(String message, String errorCode) {
        super(message, errorCode);
    }

    public AccessDeniedException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
