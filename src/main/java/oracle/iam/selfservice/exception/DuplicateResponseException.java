package oracle.iam.selfservice.exception;

/**
 * Thrown when the same answer is given to several challenge questions and the policy forbids it.
 */
public class DuplicateResponseException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; no code, arguments or cause can be attached.
     */
    public DuplicateResponseException(String message) {
        super(message);
    }
}
