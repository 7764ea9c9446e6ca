package oracle.iam.selfservice.exception;

/**
 * Thrown when fewer challenge questions are answered than the policy requires.
 */
public class NumberOfChallengesMismatchException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; no code, arguments or cause can be attached.
     */
    public NumberOfChallengesMismatchException(String message) {
        super(message);
    }
}
