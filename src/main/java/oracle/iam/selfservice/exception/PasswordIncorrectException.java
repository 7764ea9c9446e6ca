package oracle.iam.selfservice.exception;

/**
 * Thrown when the given password is not the user's password.
 */
public class PasswordIncorrectException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; no code, arguments or cause can be attached.
     */
    public PasswordIncorrectException(String message) {
        super(message);
    }
}
