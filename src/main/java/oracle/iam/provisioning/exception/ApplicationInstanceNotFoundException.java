/*
 * Checked exception for an application instance that is not found. Each of its six constructors
 * delegates unchanged to the OIMServiceException constructor with the same parameters, so it
 * carries the same message, cause and error-code data.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: application instance not found.
 */
public class ApplicationInstanceNotFoundException extends OIMServiceException {

    /**
     * Explicit value, so the serialized form keeps one fixed id.
     */
    private static final long serialVersionUID = 1L;

    public ApplicationInstanceNotFoundException() {
        super();
    }

    public ApplicationInstanceNotFoundException(String message) {
        super(message);
    }

    public ApplicationInstanceNotFoundException(Throwable cause) {
        super(cause);
    }

    public ApplicationInstanceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApplicationInstanceNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * The fullest form, which adds a cause to the error code, message and data.
     */
    public ApplicationInstanceNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
