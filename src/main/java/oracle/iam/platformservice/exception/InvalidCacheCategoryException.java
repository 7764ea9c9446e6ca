/*
 * Exception for a cache category that purgeCache cannot handle. Each constructor passes its
 * arguments straight to the matching OIMServiceException constructor.
 */
package oracle.iam.platformservice.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when a cache purge names a category that the cache does not have.
 */
public class InvalidCacheCategoryException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public InvalidCacheCategoryException() {
        super();
    }

    public InvalidCacheCategoryException(String message) {
        super(message);
    }

    public InvalidCacheCategoryException(Throwable cause) {
        super(cause);
    }

    public InvalidCacheCategoryException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error-code forms carry a code, a message and Serializable data, and the last form adds a
     * cause.
     */
    public InvalidCacheCategoryException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public InvalidCacheCategoryException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
