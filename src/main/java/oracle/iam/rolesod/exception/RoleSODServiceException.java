/*
 * Exception for failed role segregation-of-duties checks, with no fields beyond serialVersionUID.
 * Its constructors forward to OIMServiceException, and AccessDeniedException extends it for denied
 * access.
 */
package oracle.iam.rolesod.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the role segregation-of-duties service when a check fails.
 */
public class RoleSODServiceException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public RoleSODServiceException() {
        super();
    }

    public RoleSODServiceException(String message) {
        super(message);
    }

    public RoleSODServiceException(Throwable cause) {
        super(cause);
    }

    public RoleSODServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleSODServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * The fullest form takes an error code, message, errorData and cause, all passed unchanged to
     * OIMServiceException.
     */
    public RoleSODServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
