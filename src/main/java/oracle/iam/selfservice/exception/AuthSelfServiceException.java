package oracle.iam.selfservice.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Thrown by the authenticated self-service operations (change password, set challenge values)
 * and their handlers; carries the message code and its arguments when one is given.
 */
public class AuthSelfServiceException extends SuperException {

    private static final long serialVersionUID = 1L;

    public AuthSelfServiceException(String message) {
        super(message);
    }

    public AuthSelfServiceException(Throwable cause) {
        super(cause);
    }

    public AuthSelfServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Takes the message first, but SuperException takes the code first, so the two are swapped on
     * the way up.
     */
    public AuthSelfServiceException(String message, String errorCode, String[] errorData, Throwable cause) {
        super(errorCode, message, errorData, cause);
    }
}
