/*
 * Checked exception for an account that is not found. It adds nothing to OIMServiceException, and
 * each constructor passes its arguments straight to the matching superclass constructor.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: account not found.
 */
public class AccountNotFoundException extends OIMServiceException {

    /**
     * An explicit value stops the JVM from deriving one from the class shape, so recompiling alone
     * does not break deserialization.
     */
    private static final long serialVersionUID = 1L;

    public AccountNotFoundException() {
        super();
    }

    public AccountNotFoundException(String message) {
        super(message);
    }

    public AccountNotFoundException(Throwable cause) {
        super(cause);
    }

    public AccountNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Code-based form: an error code, a message and Serializable data, passed to the superclass as
     * they are.
     */
    public AccountNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public AccountNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
