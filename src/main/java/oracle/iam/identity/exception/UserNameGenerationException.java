/*
 * Signals that generating a user name failed, as a UserManagerException subtype; it adds no
 * fields, and each constructor hands its arguments to the parent constructor of the same shape.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: user name generation.
 */
public class UserNameGenerationException extends UserManagerException {

    /**
     * Explicit serial version for serialization.
     */
    private static final long serialVersionUID = 1L;

    public UserNameGenerationException() {
        super();
    }

    public UserNameGenerationException(String message) {
        super(message);
    }

    public UserNameGenerationException(Throwable cause) {
        super(cause);
    }

    public UserNameGenerationException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserNameGenerationException(String message, String errorCode) {
        super(message, errorCode);
    }

    public UserNameGenerationException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
