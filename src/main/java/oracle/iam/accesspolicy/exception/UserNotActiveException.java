/*
 * Exception declared by the internal evaluatePoliciesForUser for a user who is not active; like
 * its siblings it forwards every constructor to OIMServiceException.
 */
package oracle.iam.accesspolicy.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the accesspolicy services: user not active.
 */
public class UserNotActiveException extends OIMServiceException {

    /**
     * Fixed serial version keeps serialized instances compatible while the class is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public UserNotActiveException() {
        super();
    }

    public UserNotActiveException(String message) {
        super(message);
    }

    public UserNotActiveException(Throwable cause) {
        super(cause);
    }

    public UserNotActiveException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The code-based forms take an error code, message and Serializable data array.
     */
    public UserNotActiveException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public UserNotActiveException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
