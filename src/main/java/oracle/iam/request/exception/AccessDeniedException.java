/*
 * Exception type for denied request operations; each constructor only passes its arguments
 * unchanged to RequestServiceException, so a handler that catches RequestServiceException also
 * catches this one.
 */
package oracle.iam.request.exception;

import java.io.Serializable;

/**
 * Thrown when the logged-in user may not carry out an operation on a request.
 */
public class AccessDeniedException extends RequestServiceException {

    private static final long serialVersionUID = 1L;

    public AccessDeniedException() {
        super();
    }

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(Throwable cause) {
        super(cause);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Carries an error code, a message and serializable data items; all three go to the superclass
     * as given.
     */
    public AccessDeniedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public AccessDeniedException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
