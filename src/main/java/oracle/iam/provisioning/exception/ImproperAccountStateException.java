/*
 * Checked exception for an account whose state forbids the operation. DOBProvisioningMechanism
 * raises it when enabling an account that isn't Disabled, disabling one that is Disabled or
 * Revoked, or granting to a revoked one.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: improper account state.
 */
public class ImproperAccountStateException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public ImproperAccountStateException() {
        super();
    }

    public ImproperAccountStateException(String message) {
        super(message);
    }

    public ImproperAccountStateException(Throwable cause) {
        super(cause);
    }

    public ImproperAccountStateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * improperState uses this form, with code IAM-4065036 and the account key and status as its
     * error data.
     */
    public ImproperAccountStateException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public ImproperAccountStateException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
