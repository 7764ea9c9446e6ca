package oracle.iam.application.exception;

/**
 * Thrown by the application services: provisioning configuration. Unchecked: the services raise it from methods
 * that declare no exception of their own.
 */
public class ProvisioningConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ProvisioningConfigurationException() {
        // Unchecked, so callers are not forced to catch it; every constructor passes straight to
        // RuntimeException.
        super();
    }

    public ProvisioningConfigurationException(String message) {
        super(message);
    }

    public ProvisioningConfigurationException(Throwable cause) {
        super(cause);
    }

    public ProvisioningConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
