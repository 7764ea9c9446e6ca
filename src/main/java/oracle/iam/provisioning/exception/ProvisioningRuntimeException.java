/*
 * Unchecked wrapper that getApplicationTypeForAppInstance and getRolesForEntitlements of
 * DOBProvisioningMechanism use to pass on a GenericProvisioningException, since those methods
 * declare no checked exception.
 */
package oracle.iam.provisioning.exception;

/**
 * Thrown by the provisioning services: provisioning runtime.
 */
public class ProvisioningRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ProvisioningRuntimeException() {
        super();
    }

    public ProvisioningRuntimeException(String message) {
        super(message);
    }

    public ProvisioningRuntimeException(Throwable cause) {
        super(cause);
    }

    public ProvisioningRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
