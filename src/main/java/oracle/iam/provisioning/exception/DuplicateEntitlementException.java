/*
 * Checked exception for a duplicate entitlement, declared by addEntitlement. Every constructor
 * forwards its arguments to the OIMServiceException constructor with the same parameters.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: duplicate entitlement.
 */
public class DuplicateEntitlementException extends OIMServiceException {

    /**
     * Explicit id, so deserialization does not rely on a computed one.
     */
    private static final long serialVersionUID = 1L;

    public DuplicateEntitlementException() {
        super();
    }

    public DuplicateEntitlementException(String message) {
        super(message);
    }

    public DuplicateEntitlementException(Throwable cause) {
        super(cause);
    }

    public DuplicateEntitlementException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Error-code form, with its data array passed through.
     */
    public DuplicateEntitlementException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public DuplicateEntitlementException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
