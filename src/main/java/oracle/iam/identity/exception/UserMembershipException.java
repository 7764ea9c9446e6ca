/*
 * Reports a user membership failure as a UserManagerException subtype; it offers six of its
 * parent's seven constructor shapes, without the cause-plus-error-code one, and each only
 * delegates upward.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: user membership.
 */
public class UserMembershipException extends UserManagerException {

    /**
     * Explicit serial version for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    public UserMembershipException() {
        super();
    }

    public UserMembershipException(String message) {
        super(message);
    }

    public UserMembershipException(Throwable cause) {
        super(cause);
    }

    public UserMembershipException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserMembershipException(String message, String errorCode) {
        super(message, errorCode);
    }

    public UserMembershipException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
