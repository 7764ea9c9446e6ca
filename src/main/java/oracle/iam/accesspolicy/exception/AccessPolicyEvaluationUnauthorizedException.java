/*
 * Signals an unauthorized access policy evaluation; it adds no state or logic, and all six
 * constructors pass straight to OIMServiceException.
 */
package oracle.iam.accesspolicy.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the accesspolicy services: access policy evaluation unauthorized.
 */
public class AccessPolicyEvaluationUnauthorizedException extends OIMServiceException {

    /**
     * A fixed serial version lets a serialized instance be read back by a build whose class still
     * matches.
     */
    private static final long serialVersionUID = 1L;

    public AccessPolicyEvaluationUnauthorizedException() {
        super();
    }

    public AccessPolicyEvaluationUnauthorizedException(String message) {
        super(message);
    }

    public AccessPolicyEvaluationUnauthorizedException(Throwable cause) {
        super(cause);
    }

    public AccessPolicyEvaluationUnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Besides a message and cause, a caller may pass an error code with data items, which are
     * typed Serializable to travel with the exception.
     */
    public AccessPolicyEvaluationUnauthorizedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public AccessPolicyEvaluationUnauthorizedException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
