/*
 * Each of its six constructors passes its arguments unchanged to the matching constructor of
 * OIMServiceException. The plain forms take a message, a cause or both. The coded forms add an
 * error code and error data.
 */
package oracle.iam.application.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the application services: template already exist.
 */
public class TemplateAlreadyExistException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public TemplateAlreadyExistException() {
        super();
    }

    public TemplateAlreadyExistException(String message) {
        super(message);
    }

    public TemplateAlreadyExistException(Throwable cause) {
        super(cause);
    }

    public TemplateAlreadyExistException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error data is typed Serializable[], so the values are carried along when the exception
     * is serialized.
     */
    public TemplateAlreadyExistException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public TemplateAlreadyExistException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
