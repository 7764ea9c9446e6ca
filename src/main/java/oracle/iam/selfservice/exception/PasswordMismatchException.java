package oracle.iam.selfservice.exception;

/**
 * Thrown when the new password and its confirmation differ.
 */
public class PasswordMismatchException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; no code, arguments or cause can be attached.
     */
    public PasswordMismatchException(String message) {
        super(message);
    }
}
