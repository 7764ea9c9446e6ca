/*
 * Adds no state of its own. Each constructor passes its arguments unchanged to the
 * OIMServiceException constructor of the same shape, so message, cause, error code and error data
 * behave as the superclass defines them.
 */
package oracle.iam.request.approval.evaluation.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when no approval methodology is configured for a request.
 */
public class ApprovalMethodologyNotFoundException extends OIMServiceException {

    /**
     * Fixed at 1, which keeps serialized instances compatible for as long as the value is left
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public ApprovalMethodologyNotFoundException() {
        super();
    }

    public ApprovalMethodologyNotFoundException(String message) {
        super(message);
    }

    public ApprovalMethodologyNotFoundException(Throwable cause) {
        super(cause);
    }

    public ApprovalMethodologyNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Lets a caller carry an error code and data values. The array is typed Serializable so that
     * its contents can travel with the exception when it is serialized.
     */
    public ApprovalMethodologyNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public ApprovalMethodologyNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
