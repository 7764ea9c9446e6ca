package oracle.iam.connectormgmt.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the connectormgmt services: connector install.
 */
public class ConnectorInstallException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public ConnectorInstallException() {
        super();
    }

    public ConnectorInstallException(String message) {
        super(message);
    }

    public ConnectorInstallException(Throwable cause) {
        super(cause);
    }

    public ConnectorInstallException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Carries an error code and data for the message as well as the text; the data must be
     * Serializable so it can be serialized with the exception.
     */
    public ConnectorInstallException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public ConnectorInstallException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
