/*
 * Checked ICFConnectorException of the provisioning services; it holds no state beyond
 * OIMServiceException's, and each constructor forwards to it.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: i c f connector.
 */
public class ICFConnectorException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public ICFConnectorException() {
        super();
    }

    public ICFConnectorException(String message) {
        super(message);
    }

    public ICFConnectorException(Throwable cause) {
        super(cause);
    }

    public ICFConnectorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The coded form takes an error code, a message and serializable values for that message.
     */
    public ICFConnectorException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * The coded form as above, also keeping the cause.
     */
    public ICFConnectorException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
