package oracle.iam.selfservice.exception;

/**
 * Thrown when the logged-in user's password reset fails.
 */
public class ResetPasswordException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * The message comes before the code; the base class swaps them for SuperException.
     */
    public ResetPasswordException(String message, String errorCode, String[] errorData, Throwable cause) {
        super(message, errorCode, errorData, cause);
    }
}
