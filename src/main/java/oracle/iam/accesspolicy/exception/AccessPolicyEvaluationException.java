/*
 * Exception of the access policy service for failed evaluations; each constructor only forwards
 * its arguments to OIMServiceException.
 */
package oracle.iam.accesspolicy.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the accesspolicy services: access policy evaluation.
 */
public class AccessPolicyEvaluationException extends OIMServiceException {

    /**
     * Kept fixed so serialized instances stay readable while the class's form is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public AccessPolicyEvaluationException() {
        super();
    }

    public AccessPolicyEvaluationException(String message) {
        super(message);
    }

    public AccessPolicyEvaluationException(Throwable cause) {
        super(cause);
    }

    public AccessPolicyEvaluationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error-code forms carry a code, a message and a Serializable data array, and the last one
     * adds a cause.
     */
    public AccessPolicyEvaluationException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public AccessPolicyEvaluationException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
