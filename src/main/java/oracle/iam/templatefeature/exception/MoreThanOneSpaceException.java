/*
 * Service exception for an input with more than one space. Every constructor only forwards its
 * arguments to the matching OIMServiceException constructor, so the superclass keeps the message,
 * cause, error code and error data.
 */
package oracle.iam.templatefeature.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the templatefeature services: more than one space.
 */
public class MoreThanOneSpaceException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public MoreThanOneSpaceException() {
        super();
    }

    public MoreThanOneSpaceException(String message) {
        super(message);
    }

    public MoreThanOneSpaceException(Throwable cause) {
        super(cause);
    }

    public MoreThanOneSpaceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error-code forms pass the code, message and data array straight to OIMServiceException
     * with no checks, so null or empty arguments go through unchanged.
     */
    public MoreThanOneSpaceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public MoreThanOneSpaceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
