package oracle.iam.selfservice.exception;

/**
 * Thrown when the user has used up the allowed password reset attempts.
 */
public class PasswordResetAttemptsExceededException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; no code, arguments or cause can be attached.
     */
    public PasswordResetAttemptsExceededException(String message) {
        super(message);
    }
}
