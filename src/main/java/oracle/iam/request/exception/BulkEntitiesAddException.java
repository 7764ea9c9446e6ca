package oracle.iam.request.exception;

import java.io.Serializable;

/**
 * Thrown when target entities can not be added to a bulk request.
 */
public class BulkEntitiesAddException extends RequestServiceException {

    private static final long serialVersionUID = 1L;

    public BulkEntitiesAddException() {
        super();
    }

    public BulkEntitiesAddException(String message) {
        super(message);
    }

    public BulkEntitiesAddException(Throwable cause) {
        super(cause);
    }

    public BulkEntitiesAddException(String message, Throwable cause) {
        super(message, cause);
    }

    public BulkEntitiesAddException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public BulkEntitiesAddException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
