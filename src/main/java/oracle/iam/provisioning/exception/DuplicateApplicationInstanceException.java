/*
 * Checked exception for a duplicate application instance. It adds no fields to
 * OIMServiceException, and each constructor hands its arguments to the superclass constructor of
 * the same shape.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: duplicate application instance.
 */
public class DuplicateApplicationInstanceException extends OIMServiceException {

    /**
     * Fixed id, so the JVM does not compute one from the class structure.
     */
    private static final long serialVersionUID = 1L;

    public DuplicateApplicationInstanceException() {
        super();
    }

    public DuplicateApplicationInstanceException(String message) {
        super(message);
    }

    public DuplicateApplicationInstanceException(Throwable cause) {
        super(cause);
    }

    public DuplicateApplicationInstanceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Error-code form, with Serializable data that the superclass keeps alongside the message.
     */
    public DuplicateApplicationInstanceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public DuplicateApplicationInstanceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
