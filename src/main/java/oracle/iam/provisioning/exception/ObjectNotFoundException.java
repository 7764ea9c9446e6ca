/*
 * Checked exception for an object that can't be found; each constructor passes its arguments
 * straight to OIMServiceException.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: object not found.
 */
public class ObjectNotFoundException extends OIMServiceException {

    /**
     * Ties the serialized form to this one class version.
     */
    private static final long serialVersionUID = 1L;

    public ObjectNotFoundException() {
        super();
    }

    public ObjectNotFoundException(String message) {
        super(message);
    }

    public ObjectNotFoundException(Throwable cause) {
        super(cause);
    }

    public ObjectNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Takes an error code, a message and the serializable data that the message is built from.
     */
    public ObjectNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public ObjectNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
