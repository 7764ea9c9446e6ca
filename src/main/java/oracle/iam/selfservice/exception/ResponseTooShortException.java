package oracle.iam.selfservice.exception;

/**
 * Thrown when a challenge answer is shorter than the policy allows.
 */
public class ResponseTooShortException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; no code, arguments or cause can be attached.
     */
    public ResponseTooShortException(String message) {
        super(message);
    }
}
