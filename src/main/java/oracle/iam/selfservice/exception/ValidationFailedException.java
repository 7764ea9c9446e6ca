package oracle.iam.selfservice.exception;

/**
 * Thrown by self-service when the given values fail validation; carries the message code and its arguments.
 */
public class ValidationFailedException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    public ValidationFailedException(String message) {
        super(message);
    }

    public ValidationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Code and arguments with no cause; null is passed up as the cause.
     */
    public ValidationFailedException(String message, String errorCode, String[] errorData) {
        super(message, errorCode, errorData, null);
    }

    /**
     * Message first, code second; the base class puts the code first for SuperException.
     */
    public ValidationFailedException(String message, String errorCode, String[] errorData, Throwable cause) {
        super(message, errorCode, errorData, cause);
    }
}
