package oracle.iam.selfservice.exception;

/**
 * Thrown when challenge answers are given while the challenge questions are disabled.
 */
public class ChallengePolicyDisableException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; no code, arguments or cause can be attached.
     */
    public ChallengePolicyDisableException(String message) {
        super(message);
    }
}
