package oracle.iam.application.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the application services: provisioning configuration.
 */
public class ProvisioningConfigurationException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public ProvisioningConfigurationException() {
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

    public ProvisioningConfigurationException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public ProvisioningConfigurationException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
