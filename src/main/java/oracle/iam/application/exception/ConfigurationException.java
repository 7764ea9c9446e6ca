package oracle.iam.application.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the application services: configuration.
 */
public class ConfigurationException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public ConfigurationException() {
        super();
    }

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(Throwable cause) {
        super(cause);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigurationException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public ConfigurationException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
