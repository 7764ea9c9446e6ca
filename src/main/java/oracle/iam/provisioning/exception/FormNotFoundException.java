/*
 * Checked exception for a form that can't be found; all six constructors only forward to the
 * matching OIMServiceException constructor.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: form not found.
 */
public class FormNotFoundException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public FormNotFoundException() {
        super();
    }

    public FormNotFoundException(String message) {
        super(message);
    }

    public FormNotFoundException(Throwable cause) {
        super(cause);
    }

    public FormNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Takes an error code, the message text and serializable message arguments, the same triple
     * that DOBProvisioningMechanism uses to build its coded exceptions.
     */
    public FormNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public FormNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
