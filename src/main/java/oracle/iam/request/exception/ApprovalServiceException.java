/*
 * Exception for failed reads or evaluations of approval data; it extends OIMServiceException
 * directly, not RequestServiceException, so a handler for RequestServiceException does not catch
 * it.
 */
package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when the approval data of a request can not be read or evaluated.
 */
public class ApprovalServiceException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public ApprovalServiceException() {
        super();
    }

    public ApprovalServiceException(String message) {
        super(message);
    }

    public ApprovalServiceException(Throwable cause) {
        super(cause);
    }

    public ApprovalServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApprovalServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * Full form: error code, message, serializable data and cause, all passed to the superclass
     * unchanged.
     */
    public ApprovalServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
