/*
 * Exception type for call-back results, built on OIMServiceException; each constructor hands its
 * arguments unchanged and in the same order to the base constructor of the same parameter types.
 */
package oracle.iam.callbacks.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when a call-back result can not be processed.
 */
public class CallbackException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public CallbackException() {
        super();
    }

    public CallbackException(String message) {
        super(message);
    }

    public CallbackException(Throwable cause) {
        super(cause);
    }

    public CallbackException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Carries an error code, a message and the values for that message, in that order.
     */
    public CallbackException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public CallbackException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
