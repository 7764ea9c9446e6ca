package oracle.iam.selfservice.exception;

/**
 * Thrown by self-service when the user's account is disabled.
 */
public class UserAccountDisabledException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries a message only, with no code or cause.
     */
    public UserAccountDisabledException(String message) {
        super(message);
    }
}
