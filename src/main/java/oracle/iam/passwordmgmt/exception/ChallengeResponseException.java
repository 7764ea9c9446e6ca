package oracle.iam.passwordmgmt.exception;

/**
 * Thrown when the challenge questions or answers of a user cannot be read or set.
 */
public class ChallengeResponseException extends oracle.iam.platform.utils.SuperRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; the other constructor keeps an underlying failure as the cause.
     */
    public ChallengeResponseException(String message) {
        super(message);
    }

    public ChallengeResponseException(Throwable cause) {
        super(cause);
    }
}
