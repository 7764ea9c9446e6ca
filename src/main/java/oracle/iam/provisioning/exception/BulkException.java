/*
 * Checked exception for bulk calls that adds a list of OIMError entries to OIMServiceException. No
 * constructor sets that list; it is filled only through setErrors, so a catcher must allow
 * getErrors to return null.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;
import java.util.List;

import oracle.iam.exception.OIMError;
import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: bulk.
 */
public class BulkException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setErrors is called.
     */
    private List<OIMError> errors;

    public BulkException() {
        super();
    }

    public BulkException(String message) {
        super(message);
    }

    public BulkException(Throwable cause) {
        super(cause);
    }

    public BulkException(String message, Throwable cause) {
        super(message, cause);
    }

    public BulkException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public BulkException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }

    /** The error of each entry of the bulk call that failed. */
    public List<OIMError> getErrors() {
        return errors;
    }

    public void setErrors(List<OIMError> errors) {
        // Keeps the caller's list reference as it is.
        this.errors = errors;
    }
}
