package oracle.iam.selfservice.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Thrown by unauthenticated self-service (self-registration, forgotten user name) when the
 * operation fails; carries the message code when one is given.
 */
public class UnauthenticatedSelfServiceException extends SuperException {

    private static final long serialVersionUID = 1L;

    public UnauthenticatedSelfServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Takes the message first, but SuperException takes the code first, so the two are swapped; no
     * message arguments are passed.
     */
    public UnauthenticatedSelfServiceException(String message, String errorCode, Throwable cause) {
        super(errorCode, message, null, cause);
    }
}
