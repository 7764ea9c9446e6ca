/*
 * Exception for a missing permission on a request; unlike AccessDeniedException it extends
 * OIMServiceException directly, so catching RequestServiceException does not catch it.
 */
package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when the logged-in user has no permission on a request.
 */
public class NoRequestPermissionException extends OIMServiceException {

    /**
     * Fixed serialization version; keep it unless the serialized form is meant to change.
     */
    private static final long serialVersionUID = 1L;

    public NoRequestPermissionException() {
        super();
    }

    public NoRequestPermissionException(String message) {
        super(message);
    }

    public NoRequestPermissionException(Throwable cause) {
        super(cause);
    }

    public NoRequestPermissionException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoRequestPermissionException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * Full coded form with cause; all four arguments go unchanged to the superclass.
     */
    public NoRequestPermissionException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
