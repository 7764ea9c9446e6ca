package oracle.iam.selfservice.exception;

/**
 * Thrown when a challenge question is not one the user or the system may use.
 */
public class InvalidQuestionException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    public InvalidQuestionException(String message) {
        super(message);
    }

    /**
     * Both forms take a message; this one also keeps the cause.
     */
    public InvalidQuestionException(String message, Throwable cause) {
        super(message, cause);
    }
}
