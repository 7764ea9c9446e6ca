/*
 * Exception for request data that fails validation; it extends OIMServiceException directly, so it
 * is not a RequestServiceException and callers must catch it separately.
 */
package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when the data of a request does not pass validation against its data set or model.
 */
public class InvalidRequestDataException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public InvalidRequestDataException() {
        super();
    }

    public InvalidRequestDataException(String message) {
        super(message);
    }

    public InvalidRequestDataException(Throwable cause) {
        super(cause);
    }

    public InvalidRequestDataException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Error code, message and data items are passed to the superclass as given, with no checks
     * here.
     */
    public InvalidRequestDataException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public InvalidRequestDataException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
