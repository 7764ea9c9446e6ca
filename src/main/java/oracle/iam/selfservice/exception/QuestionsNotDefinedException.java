package oracle.iam.selfservice.exception;

/**
 * Thrown when the user has set no challenge questions, so the password can't be recovered.
 */
public class QuestionsNotDefinedException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    public QuestionsNotDefinedException(String message) {
        super(message);
    }

    /**
     * Message alone or with a cause; no message code can be attached.
     */
    public QuestionsNotDefinedException(String message, Throwable cause) {
        super(message, cause);
    }
}
