/*
 * Declares a service exception that passes every argument to OIMServiceException and adds no state
 * of its own.
 */
package oracle.iam.sod.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when the IT resource of the connector that a segregation-of-duties check needs is not found.
 */
public class ConnectorITResourceNotFoundException extends OIMServiceException {

    /**
     * A fixed serial version lets serialized instances keep deserializing while the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public ConnectorITResourceNotFoundException() {
        super();
    }

    public ConnectorITResourceNotFoundException(String message) {
        super(message);
    }

    public ConnectorITResourceNotFoundException(Throwable cause) {
        super(cause);
    }

    public ConnectorITResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Passes the error code, message and error data to the superclass unchanged. The error data is
     * typed Serializable[] so it can travel with the exception when the exception is serialized.
     */
    public ConnectorITResourceNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public ConnectorITResourceNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
