/*
 * Base exception for approval policy failures, extending OIMServiceException; its six constructors
 * delegate to the matching superclass constructor and add no state, and
 * ApprovalPolicyAccessDeniedException extends it.
 */
package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the approval policy service when an approval policy operation fails.
 */
public class ApprovalPolicyServiceException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public ApprovalPolicyServiceException() {
        super();
    }

    public ApprovalPolicyServiceException(String message) {
        super(message);
    }

    public ApprovalPolicyServiceException(Throwable cause) {
        super(cause);
    }

    public ApprovalPolicyServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code, message and data array go to the superclass unchanged; nothing here checks
     * them for null.
     */
    public ApprovalPolicyServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public ApprovalPolicyServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
