package oracle.iam.selfservice.exception;

/**
 * Thrown by self-service when the given user account doesn't exist or can't be used.
 */
public class UserAccountInvalidException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries a message only, with no code or cause.
     */
    public UserAccountInvalidException(String message) {
        super(message);
    }
}
