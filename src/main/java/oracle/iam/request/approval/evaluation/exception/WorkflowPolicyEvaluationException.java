/*
 * Carries nothing beyond what OIMServiceException holds. Its constructors, from no arguments up to
 * code, message, data and cause, each call the superclass constructor of the same shape unchanged.
 */
package oracle.iam.request.approval.evaluation.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when the workflow policies of a request can not be evaluated.
 */
public class WorkflowPolicyEvaluationException extends OIMServiceException {

    /**
     * Kept at 1 so serialized instances stay compatible while it is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public WorkflowPolicyEvaluationException() {
        super();
    }

    public WorkflowPolicyEvaluationException(String message) {
        super(message);
    }

    public WorkflowPolicyEvaluationException(Throwable cause) {
        super(cause);
    }

    public WorkflowPolicyEvaluationException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkflowPolicyEvaluationException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * Takes the most complete form: an error code, a message, Serializable data and the underlying
     * cause.
     */
    public WorkflowPolicyEvaluationException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
