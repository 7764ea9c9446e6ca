/*
 * Service exception for an input with no space. Each constructor forwards its arguments unchanged
 * to the matching OIMServiceException constructor, which holds the message, cause, error code and
 * error data.
 */
package oracle.iam.templatefeature.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the templatefeature services: no space.
 */
public class NoSpaceException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public NoSpaceException() {
        super();
    }

    public NoSpaceException(String message) {
        super(message);
    }

    public NoSpaceException(Throwable cause) {
        super(cause);
    }

    public NoSpaceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error-code forms hand code, message and data to the superclass as given; nothing here
     * checks for null or empty values.
     */
    public NoSpaceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public NoSpaceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
