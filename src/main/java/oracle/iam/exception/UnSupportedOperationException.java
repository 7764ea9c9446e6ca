/*
 * Each constructor passes its arguments unchanged to the matching OIMServiceException constructor,
 * so code, message, data and error list follow the base class's rules.
 */
package oracle.iam.exception;

import java.io.Serializable;

/**
 * Thrown when an operation is asked for in a way that its request model does not support.
 */
public class UnSupportedOperationException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public UnSupportedOperationException() {
        super();
    }

    public UnSupportedOperationException(String message) {
        super(message);
    }

    /**
     * When the cause is an OIMServiceException, the base class copies its code, message and data,
     * but not its error list.
     */
    public UnSupportedOperationException(Throwable cause) {
        super(cause);
    }

    public UnSupportedOperationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With an error code, the base class also records the error as the first entry of getErrors();
     * the other constructors leave that list empty.
     */
    public UnSupportedOperationException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public UnSupportedOperationException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
