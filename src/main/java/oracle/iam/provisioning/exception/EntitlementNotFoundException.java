/*
 * Checked exception for an entitlement that can't be found. grantEntitlement and updateEntitlement
 * of DOBProvisioningMechanism declare it, and each constructor passes its arguments unchanged to
 * OIMServiceException.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: entitlement not found.
 */
public class EntitlementNotFoundException extends OIMServiceException {

    /**
     * A fixed serial version keeps serialized instances readable for as long as the class's shape
     * stays the same.
     */
    private static final long serialVersionUID = 1L;

    public EntitlementNotFoundException() {
        super();
    }

    public EntitlementNotFoundException(String message) {
        super(message);
    }

    public EntitlementNotFoundException(Throwable cause) {
        super(cause);
    }

    public EntitlementNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The coded form takes an error code, a message and serializable values for that message.
     */
    public EntitlementNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public EntitlementNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
