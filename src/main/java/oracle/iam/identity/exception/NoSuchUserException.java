/*
 * Adds no state to UserManagerException; every constructor hands its arguments straight to the
 * parent constructor of the same shape.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: no such user.
 */
public class NoSuchUserException extends UserManagerException {

    private static final long serialVersionUID = 1L;

    public NoSuchUserException() {
        super();
    }

    public NoSuchUserException(String message) {
        super(message);
    }

    public NoSuchUserException(Throwable cause) {
        super(cause);
    }

    public NoSuchUserException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Carries an error code alongside the message, with no cause set at this level.
     */
    public NoSuchUserException(String message, String errorCode) {
        super(message, errorCode);
    }

    public NoSuchUserException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
