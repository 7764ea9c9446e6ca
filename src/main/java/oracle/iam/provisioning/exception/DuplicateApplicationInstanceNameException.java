/*
 * Checked exception for a duplicate application instance name. addApplicationInstance declares it
 * next to DuplicateApplicationInstanceException. The class adds nothing to OIMServiceException,
 * and every constructor delegates unchanged.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: duplicate application instance name.
 */
public class DuplicateApplicationInstanceNameException extends OIMServiceException {

    /**
     * Explicit serial id, fixed at 1.
     */
    private static final long serialVersionUID = 1L;

    public DuplicateApplicationInstanceNameException() {
        super();
    }

    public DuplicateApplicationInstanceNameException(String message) {
        super(message);
    }

    public DuplicateApplicationInstanceNameException(Throwable cause) {
        super(cause);
    }

    public DuplicateApplicationInstanceNameException(String message, Throwable cause) {
        super(message, cause);
    }

    public DuplicateApplicationInstanceNameException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * Adds a cause to the error code, message and data.
     */
    public DuplicateApplicationInstanceNameException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
