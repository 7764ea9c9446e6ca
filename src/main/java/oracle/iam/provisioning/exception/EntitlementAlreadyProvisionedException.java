/*
 * Checked exception for an entitlement already held, declared by both grantEntitlement overloads.
 * It adds no state to OIMServiceException, and each constructor delegates directly.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: entitlement already provisioned.
 */
public class EntitlementAlreadyProvisionedException extends OIMServiceException {

    /**
     * Explicit serial id, so the JVM derives none from the class.
     */
    private static final long serialVersionUID = 1L;

    public EntitlementAlreadyProvisionedException() {
        super();
    }

    public EntitlementAlreadyProvisionedException(String message) {
        super(message);
    }

    public EntitlementAlreadyProvisionedException(Throwable cause) {
        super(cause);
    }

    public EntitlementAlreadyProvisionedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Error-code form: code, message and Serializable data go to the superclass unchanged.
     */
    public EntitlementAlreadyProvisionedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public EntitlementAlreadyProvisionedException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
