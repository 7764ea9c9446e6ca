/*
 * Each of its six constructors passes its arguments unchanged to the matching constructor of
 * OIMServiceException. The plain forms take a message, a cause or both. The coded forms add an
 * error code and error data.
 */
package oracle.iam.application.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the application services: no application.
 */
public class NoApplicationException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public NoApplicationException() {
        super();
    }

    public NoApplicationException(String message) {
        super(message);
    }

    public NoApplicationException(Throwable cause) {
        super(cause);
    }

    public NoApplicationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error data is typed Serializable[], so it can travel with the exception when it is
     * serialized.
     */
    public NoApplicationException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public NoApplicationException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
