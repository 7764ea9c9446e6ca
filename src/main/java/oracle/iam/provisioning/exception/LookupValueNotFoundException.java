/*
 * Checked exception for a lookup value that can't be found; the constructors forward unchanged to
 * OIMServiceException and add no fields.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: lookup value not found.
 */
public class LookupValueNotFoundException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public LookupValueNotFoundException() {
        super();
    }

    public LookupValueNotFoundException(String message) {
        super(message);
    }

    /**
     * Wraps a cause only.
     */
    public LookupValueNotFoundException(Throwable cause) {
        super(cause);
    }

    public LookupValueNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The coded form takes an error code, a message and serializable message values; the next
     * constructor adds the cause.
     */
    public LookupValueNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public LookupValueNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
