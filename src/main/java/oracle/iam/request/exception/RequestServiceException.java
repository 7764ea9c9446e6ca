/*
 * Base exception of the request service, extending OIMServiceException; AccessDeniedException,
 * RequestAlreadyClosedException and RequestPostProcessingFailedException extend it, so catching it
 * covers those too.
 */
package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the request service and the request engine when a request operation fails.
 */
public class RequestServiceException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public RequestServiceException() {
        super();
    }

    public RequestServiceException(String message) {
        super(message);
    }

    public RequestServiceException(Throwable cause) {
        super(cause);
    }

    public RequestServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Each constructor, this one included, calls the superclass constructor of the same shape and
     * stores nothing itself.
     */
    public RequestServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public RequestServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
