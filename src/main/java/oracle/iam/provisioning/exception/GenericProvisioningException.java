/*
 * The general checked exception of the provisioning mechanism. DOBProvisioningMechanism wraps
 * caught failures in it through the cause constructor, and raises it with codes for an unknown
 * instance name, form or role process.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: generic provisioning.
 */
public class GenericProvisioningException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public GenericProvisioningException() {
        super();
    }

    public GenericProvisioningException(String message) {
        super(message);
    }

    public GenericProvisioningException(Throwable cause) {
        super(cause);
    }

    public GenericProvisioningException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Used with codes such as IAM-4060001 and IAM-4060005, with the missing name as the error
     * data.
     */
    public GenericProvisioningException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public GenericProvisioningException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
