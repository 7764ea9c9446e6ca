package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when a request as a whole is not valid, such as a bulk request of a model that is not bulk.
 */
public class InvalidRequestException extends OIMServiceException {

    /**
     * Fixed so that serialized instances stay readable; changing it breaks reading earlier ones.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Extends OIMServiceException directly; a catch of RequestServiceException or of
     * InvalidRequestDataException does not take it.
     */
    public InvalidRequestException() {
        super();
    }

    public InvalidRequestException(String message) {
        super(message);
    }

    public InvalidRequestException(Throwable cause) {
        super(cause);
    }

    public InvalidRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidRequestException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public InvalidRequestException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
