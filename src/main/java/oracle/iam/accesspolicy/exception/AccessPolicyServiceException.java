/*
 * General failure exception of the access policy service, declared by every AccessPolicyService
 * method but getAssignedRoles; its constructors just delegate to OIMServiceException.
 */
package oracle.iam.accesspolicy.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the accesspolicy services: access policy service.
 */
public class AccessPolicyServiceException extends OIMServiceException {

    /**
     * Fixed serial version, so serialized instances stay compatible while the class is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public AccessPolicyServiceException() {
        super();
    }

    public AccessPolicyServiceException(String message) {
        super(message);
    }

    public AccessPolicyServiceException(Throwable cause) {
        super(cause);
    }

    public AccessPolicyServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Error-code constructors: a code, message text and Serializable arguments, with or without a
     * cause.
     */
    public AccessPolicyServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public AccessPolicyServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
