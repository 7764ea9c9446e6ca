/*
 * Signals a policy that does not exist; getAssignedRoles and
 * setPolicyEvaluationRequiredForPolicyMembers declare it, and all its constructors forward to
 * OIMServiceException.
 */
package oracle.iam.accesspolicy.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the accesspolicy services: no such policy.
 */
public class NoSuchPolicyException extends OIMServiceException {

    /**
     * Fixed so that serialized instances of this class stay readable across builds.
     */
    private static final long serialVersionUID = 1L;

    public NoSuchPolicyException() {
        super();
    }

    public NoSuchPolicyException(String message) {
        super(message);
    }

    public NoSuchPolicyException(Throwable cause) {
        super(cause);
    }

    public NoSuchPolicyException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Forms with an error code pass the code, message and Serializable data on unchanged.
     */
    public NoSuchPolicyException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public NoSuchPolicyException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
