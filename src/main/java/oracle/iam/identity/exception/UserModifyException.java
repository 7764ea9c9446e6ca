/*
 * Used when modifying a user fails; it is a UserManagerException subtype with no state of its own,
 * whose constructors pass message, cause and error code straight to the parent.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: user modify.
 */
public class UserModifyException extends UserManagerException {

    private static final long serialVersionUID = 1L;

    public UserModifyException() {
        super();
    }

    public UserModifyException(String message) {
        super(message);
    }

    public UserModifyException(Throwable cause) {
        super(cause);
    }

    public UserModifyException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code goes up beside the message.
     */
    public UserModifyException(String message, String errorCode) {
        super(message, errorCode);
    }

    public UserModifyException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
