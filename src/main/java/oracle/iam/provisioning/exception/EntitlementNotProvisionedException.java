/*
 * Checked exception for an entitlement that the account doesn't hold. revokeEntitlement of
 * DOBProvisioningMechanism throws it when no grant record matches the account and the entitlement.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: entitlement not provisioned.
 */
public class EntitlementNotProvisionedException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public EntitlementNotProvisionedException() {
        super();
    }

    public EntitlementNotProvisionedException(String message) {
        super(message);
    }

    public EntitlementNotProvisionedException(Throwable cause) {
        super(cause);
    }

    public EntitlementNotProvisionedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * revokeEntitlement uses this coded form, with code IAM-4065035 and the entitlement and
     * account keys as its error data.
     */
    public EntitlementNotProvisionedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public EntitlementNotProvisionedException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
