/*
 * Parent of several user and attribute exceptions and itself a direct IdentityException subtype;
 * it keeps no state, and each of its seven constructors forwards its arguments to the
 * IdentityException constructor of the same shape.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: user manager.
 */
public class UserManagerException extends IdentityException {

    private static final long serialVersionUID = 1L;

    public UserManagerException() {
        super();
    }

    public UserManagerException(String message) {
        super(message);
    }

    public UserManagerException(Throwable cause) {
        super(cause);
    }

    public UserManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserManagerException(String message, String errorCode) {
        super(message, errorCode);
    }

    /**
     * Takes a cause and an error code without a message.
     */
    public UserManagerException(Throwable cause, String errorCode) {
        super(cause, errorCode);
    }

    public UserManagerException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
