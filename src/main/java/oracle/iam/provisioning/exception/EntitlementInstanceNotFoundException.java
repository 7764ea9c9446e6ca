/*
 * Checked exception for an entitlement instance that is not found, declared by both
 * getEntitlementInstance overloads. Its six constructors each delegate unchanged to the matching
 * OIMServiceException constructor.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: entitlement instance not found.
 */
public class EntitlementInstanceNotFoundException extends OIMServiceException {

    /**
     * Fixed serial id of 1.
     */
    private static final long serialVersionUID = 1L;

    public EntitlementInstanceNotFoundException() {
        super();
    }

    public EntitlementInstanceNotFoundException(String message) {
        super(message);
    }

    public EntitlementInstanceNotFoundException(Throwable cause) {
        super(cause);
    }

    public EntitlementInstanceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public EntitlementInstanceNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * The fullest form, which adds a cause to the error code, message and data.
     */
    public EntitlementInstanceNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
