/*
 * Exception for failed post-processing of a request; it is a RequestServiceException subtype, and
 * its constructors add nothing beyond passing their arguments up.
 */
package oracle.iam.request.exception;

import java.io.Serializable;

/**
 * Thrown when the post-processing of a request fails.
 */
public class RequestPostProcessingFailedException extends RequestServiceException {

    private static final long serialVersionUID = 1L;

    public RequestPostProcessingFailedException() {
        super();
    }

    public RequestPostProcessingFailedException(String message) {
        super(message);
    }

    /**
     * Wraps a cause with no message of its own; the argument goes straight to the superclass.
     */
    public RequestPostProcessingFailedException(Throwable cause) {
        super(cause);
    }

    public RequestPostProcessingFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestPostProcessingFailedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * Coded form that also keeps the cause; nothing is checked for null here.
     */
    public RequestPostProcessingFailedException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
