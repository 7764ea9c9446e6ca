package oracle.iam.passwordmgmt.domain.repository;

/**
 * Thrown when the challenge questions can't be read from their repository.
 */
public class ChallengeResponseRepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * With only a cause, the message is the cause's toString.
     */
    public ChallengeResponseRepositoryException(Throwable cause) {
        super(cause);
    }
}
