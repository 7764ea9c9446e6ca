/*
 * Exception for an approval that completes on a closed request; it extends
 * RequestServiceException, so handlers for that type catch it too, and each constructor only
 * delegates.
 */
package oracle.iam.request.exception;

import java.io.Serializable;

/**
 * Thrown when an approval completes for a request that is already closed.
 */
public class RequestAlreadyClosedException extends RequestServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * No message or cause; both are left to the superclass defaults.
     */
    public RequestAlreadyClosedException() {
        super();
    }

    public RequestAlreadyClosedException(String message) {
        super(message);
    }

    public RequestAlreadyClosedException(Throwable cause) {
        super(cause);
    }

    public RequestAlreadyClosedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Coded form: error code, message and data items, passed on unchanged.
     */
    public RequestAlreadyClosedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public RequestAlreadyClosedException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
