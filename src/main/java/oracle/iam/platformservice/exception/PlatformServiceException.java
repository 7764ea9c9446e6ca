/*
 * Exception for the jar and resource-bundle operations of the platform utilities. Each constructor
 * passes its arguments straight to the matching OIMServiceException constructor.
 */
package oracle.iam.platformservice.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the platform utilities service when jars or resource bundles cannot be stored, read or removed.
 */
public class PlatformServiceException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public PlatformServiceException() {
        super();
    }

    public PlatformServiceException(String message) {
        super(message);
    }

    public PlatformServiceException(Throwable cause) {
        super(cause);
    }

    public PlatformServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error-code forms carry a code, a message and Serializable data, and the last form adds a
     * cause.
     */
    public PlatformServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public PlatformServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
