/*
 * Checked exception for bulk provisioning calls. It carries an OIMError list next to the usual
 * OIMServiceException data. The constructors leave the list null, and only setErrors fills it, so
 * code that catches this exception must allow getErrors to return null.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;
import java.util.List;

import oracle.iam.exception.OIMError;
import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: bulk provisioning.
 */
public class BulkProvisioningException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null unless setErrors has run.
     */
    private List<OIMError> errors;

    public BulkProvisioningException() {
        super();
    }

    public BulkProvisioningException(String message) {
        super(message);
    }

    public BulkProvisioningException(Throwable cause) {
        super(cause);
    }

    public BulkProvisioningException(String message, Throwable cause) {
        super(message, cause);
    }

    public BulkProvisioningException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public BulkProvisioningException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }

    /** The error of each entry of the bulk call that failed. */
    public List<OIMError> getErrors() {
        return errors;
    }

    public void setErrors(List<OIMError> errors) {
        // Stores the given reference directly; later changes to that list show through getErrors.
        this.errors = errors;
    }
}
