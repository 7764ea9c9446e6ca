package oracle.iam.selfservice.exception;

/**
 * Thrown when the user's account was locked by an administrator.
 */
public class UserAccountLockedByAdminException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries a message only, with no code or cause.
     */
    public UserAccountLockedByAdminException(String message) {
        super(message);
    }
}
