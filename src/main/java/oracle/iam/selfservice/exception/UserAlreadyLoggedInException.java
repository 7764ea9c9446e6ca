package oracle.iam.selfservice.exception;

/**
 * Thrown when a password reset is asked for a user who is logged in.
 */
public class UserAlreadyLoggedInException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries a message only, with no code or cause.
     */
    public UserAlreadyLoggedInException(String message) {
        super(message);
    }
}
