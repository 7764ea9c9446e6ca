/*
 * Exception for the per-user evaluation state operations, declared by seven of the nine methods of
 * AccessPolicyServiceInternal; its constructors forward to OIMServiceException unchanged.
 */
package oracle.iam.accesspolicy.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the accesspolicy services: user policy eval lifecycle mgmt.
 */
public class UserPolicyEvalLifecycleMgmtException extends OIMServiceException {

    /**
     * Fixed so serialized instances stay readable while the class keeps its form.
     */
    private static final long serialVersionUID = 1L;

    public UserPolicyEvalLifecycleMgmtException() {
        super();
    }

    public UserPolicyEvalLifecycleMgmtException(String message) {
        super(message);
    }

    public UserPolicyEvalLifecycleMgmtException(Throwable cause) {
        super(cause);
    }

    public UserPolicyEvalLifecycleMgmtException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Error-code forms: a code, message and Serializable data array, and the next one also takes a
     * cause.
     */
    public UserPolicyEvalLifecycleMgmtException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public UserPolicyEvalLifecycleMgmtException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
