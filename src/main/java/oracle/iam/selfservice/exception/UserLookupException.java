package oracle.iam.selfservice.exception;

/**
 * Thrown by the self-service operations when the user they act on can't be looked up.
 */
public class UserLookupException extends AuthSelfServiceException {

    private static final long serialVersionUID = 1L;

    public UserLookupException(String message) {
        super(message);
    }

    /**
     * Both forms take a message; this one also keeps the cause.
     */
    public UserLookupException(String message, Throwable cause) {
        super(message, cause);
    }
}
