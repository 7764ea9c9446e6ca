/*
 * Checked exception for a form field that can't be found in the provisioning services; each
 * constructor hands its arguments unchanged to OIMServiceException.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: form field not found.
 */
public class FormFieldNotFoundException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public FormFieldNotFoundException() {
        super();
    }

    public FormFieldNotFoundException(String message) {
        super(message);
    }

    public FormFieldNotFoundException(Throwable cause) {
        super(cause);
    }

    public FormFieldNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The coded forms carry an error code, a message and the message's values as serializable
     * data, with the cause as an optional extra.
     */
    public FormFieldNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public FormFieldNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
