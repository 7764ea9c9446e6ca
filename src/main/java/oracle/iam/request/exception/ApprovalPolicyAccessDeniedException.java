/*
 * Exception type for denied approval policy operations; each constructor hands its arguments
 * unchanged to ApprovalPolicyServiceException, so catching that type also catches this one.
 */
package oracle.iam.request.exception;

import java.io.Serializable;

/**
 * Thrown when the logged-in user may not carry out an operation on approval policies.
 */
public class ApprovalPolicyAccessDeniedException extends ApprovalPolicyServiceException {

    /**
     * Fixed serialization version; changing it makes instances serialized before the change fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public ApprovalPolicyAccessDeniedException() {
        super();
    }

    public ApprovalPolicyAccessDeniedException(String message) {
        super(message);
    }

    public ApprovalPolicyAccessDeniedException(Throwable cause) {
        super(cause);
    }

    public ApprovalPolicyAccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApprovalPolicyAccessDeniedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * Same as the three-argument form, with the underlying cause passed on as well.
     */
    public ApprovalPolicyAccessDeniedException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
