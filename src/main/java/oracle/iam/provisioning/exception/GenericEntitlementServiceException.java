/*
 * General checked exception of the entitlement services; each of its constructors forwards to
 * OIMServiceException and stores nothing of its own.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: generic entitlement service.
 */
public class GenericEntitlementServiceException extends OIMServiceException {

    /**
     * Fixed so that serialized copies keep matching this class.
     */
    private static final long serialVersionUID = 1L;

    public GenericEntitlementServiceException() {
        super();
    }

    public GenericEntitlementServiceException(String message) {
        super(message);
    }

    public GenericEntitlementServiceException(Throwable cause) {
        super(cause);
    }

    public GenericEntitlementServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Carries an error code, a message and serializable values for the message; the next
     * constructor also keeps the cause.
     */
    public GenericEntitlementServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public GenericEntitlementServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
