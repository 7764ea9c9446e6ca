/*
 * Declares a service exception whose six constructors each hand their arguments straight to
 * OIMServiceException, adding no fields.
 */
package oracle.iam.sod.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when the segregation-of-duties check of a request fails.
 */
public class SODRequestException extends OIMServiceException {

    /**
     * A fixed serial version keeps serialized instances readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public SODRequestException() {
        super();
    }

    public SODRequestException(String message) {
        super(message);
    }

    public SODRequestException(Throwable cause) {
        super(cause);
    }

    public SODRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public SODRequestException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * The widest form: the error code, message, error data and underlying cause all go to the
     * superclass as given.
     */
    public SODRequestException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
