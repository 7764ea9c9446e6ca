/*
 * General checked exception of the app instance services. Its constructors add no state and only
 * forward to OIMServiceException.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: generic app instance service.
 */
public class GenericAppInstanceServiceException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public GenericAppInstanceServiceException() {
        super();
    }

    public GenericAppInstanceServiceException(String message) {
        super(message);
    }

    /**
     * The cause-only form passes a lower-level failure on whole.
     */
    public GenericAppInstanceServiceException(Throwable cause) {
        super(cause);
    }

    public GenericAppInstanceServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The coded form takes an error code, its message and serializable values for that message.
     */
    public GenericAppInstanceServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public GenericAppInstanceServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
