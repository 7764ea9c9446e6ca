/*
 * Marks a failed validation as a direct IdentityException subtype, apart from the role and user
 * manager branches; it keeps no state, and all constructors just forward their arguments.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: validation failed.
 */
public class ValidationFailedException extends IdentityException {

    /**
     * Set by hand so serialization does not compute a version.
     */
    private static final long serialVersionUID = 1L;

    public ValidationFailedException() {
        super();
    }

    public ValidationFailedException(String message) {
        super(message);
    }

    public ValidationFailedException(Throwable cause) {
        super(cause);
    }

    public ValidationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidationFailedException(String message, String errorCode) {
        super(message, errorCode);
    }

    public ValidationFailedException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
