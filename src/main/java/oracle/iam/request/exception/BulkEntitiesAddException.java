/*
 * Exception for failed target-entity additions to a bulk request; like the beneficiary variant it
 * extends OIMServiceException directly, so the two are told apart only by their type.
 */
package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when target entities can not be added to a bulk request.
 */
public class BulkEntitiesAddException extends OIMServiceException {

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

    /**
     * Adds the underlying cause to the coded form; both go to the superclass unchanged.
     */
    public BulkEntitiesAddException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
