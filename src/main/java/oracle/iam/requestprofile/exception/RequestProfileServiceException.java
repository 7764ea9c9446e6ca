/*
 * Exception for failed request profile operations with no state of its own. Each constructor
 * passes its arguments unchanged to OIMServiceException, covering the message and cause forms and
 * the error-code form with errorData.
 */
package oracle.iam.requestprofile.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the request profile service when a request profile operation fails.
 */
public class RequestProfileServiceException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public RequestProfileServiceException() {
        super();
    }

    public RequestProfileServiceException(String message) {
        super(message);
    }

    public RequestProfileServiceException(Throwable cause) {
        super(cause);
    }

    public RequestProfileServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * errorData is passed on as given, and null is not checked here.
     */
    public RequestProfileServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public RequestProfileServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
