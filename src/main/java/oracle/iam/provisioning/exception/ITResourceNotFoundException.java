/*
 * Checked exception for an ITResource that can't be found; every constructor forwards its
 * arguments to OIMServiceException.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: i t resource not found.
 */
public class ITResourceNotFoundException extends OIMServiceException {

    /**
     * A fixed serial version for serialized instances.
     */
    private static final long serialVersionUID = 1L;

    public ITResourceNotFoundException() {
        super();
    }

    public ITResourceNotFoundException(String message) {
        super(message);
    }

    public ITResourceNotFoundException(Throwable cause) {
        super(cause);
    }

    public ITResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The coded form takes an error code, a message and the serializable values the message uses.
     */
    public ITResourceNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public ITResourceNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
