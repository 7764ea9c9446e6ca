/*
 * Each of its six constructors passes its arguments unchanged to the matching constructor of
 * OIMServiceException. The plain forms take a message, a cause or both. The coded forms add an
 * error code and error data.
 */
package oracle.iam.application.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the application services: invalid input parameter.
 */
public class InvalidInputParameterException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public InvalidInputParameterException() {
        super();
    }

    public InvalidInputParameterException(String message) {
        super(message);
    }

    public InvalidInputParameterException(Throwable cause) {
        super(cause);
    }

    public InvalidInputParameterException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error data is typed Serializable[], so the values are carried along when the exception
     * is serialized.
     */
    public InvalidInputParameterException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public InvalidInputParameterException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
