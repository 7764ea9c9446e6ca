package oracle.iam.selfservice.exception;

/**
 * Thrown when the logged-in user's own password change fails.
 */
public class ChangePasswordException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * The message comes before the code; the base class swaps them for SuperException.
     */
    public ChangePasswordException(String message, String errorCode, String[] errorData, Throwable cause) {
        super(message, errorCode, errorData, cause);
    }
}
