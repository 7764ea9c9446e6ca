/*
 * Reports a failed user search as a UserManagerException subtype, so it is caught by handlers for
 * that parent; the constructors carry no logic beyond calling super.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: user search.
 */
public class UserSearchException extends UserManagerException {

    private static final long serialVersionUID = 1L;

    public UserSearchException() {
        super();
    }

    public UserSearchException(String message) {
        super(message);
    }

    public UserSearchException(Throwable cause) {
        super(cause);
    }

    public UserSearchException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code is passed up as given.
     */
    public UserSearchException(String message, String errorCode) {
        super(message, errorCode);
    }

    public UserSearchException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
