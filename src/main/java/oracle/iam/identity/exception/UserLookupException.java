/*
 * Signals a failed user lookup as a UserManagerException subtype; unlike the other user exceptions
 * here, it also offers a cause-plus-error-code constructor, and each constructor only delegates to
 * the parent.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: user lookup.
 */
public class UserLookupException extends UserManagerException {

    private static final long serialVersionUID = 1L;

    public UserLookupException() {
        super();
    }

    public UserLookupException(String message) {
        super(message);
    }

    public UserLookupException(Throwable cause) {
        super(cause);
    }

    public UserLookupException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserLookupException(String message, String errorCode) {
        super(message, errorCode);
    }

    /**
     * Lets a caller attach an error code to a cause without giving a separate message.
     */
    public UserLookupException(Throwable cause, String errorCode) {
        super(cause, errorCode);
    }

    public UserLookupException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
