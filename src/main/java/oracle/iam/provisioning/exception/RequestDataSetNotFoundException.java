/*
 * Checked exception for a request data set that can't be found; its constructors only forward to
 * OIMServiceException.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: request data set not found.
 */
public class RequestDataSetNotFoundException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public RequestDataSetNotFoundException() {
        super();
    }

    public RequestDataSetNotFoundException(String message) {
        super(message);
    }

    public RequestDataSetNotFoundException(Throwable cause) {
        super(cause);
    }

    public RequestDataSetNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The coded form takes an error code, a message, and serializable values for that message.
     */
    public RequestDataSetNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * The coded form, with a cause added.
     */
    public RequestDataSetNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
