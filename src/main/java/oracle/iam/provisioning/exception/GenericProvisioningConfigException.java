/*
 * General checked exception for provisioning configuration problems. It stores nothing of its own
 * and forwards every constructor to OIMServiceException.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the provisioning services: generic provisioning config.
 */
public class GenericProvisioningConfigException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public GenericProvisioningConfigException() {
        super();
    }

    public GenericProvisioningConfigException(String message) {
        super(message);
    }

    public GenericProvisioningConfigException(Throwable cause) {
        super(cause);
    }

    public GenericProvisioningConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The coded form takes an error code, a message, and the serializable values the message
     * refers to.
     */
    public GenericProvisioningConfigException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * The same coded form, with the underlying cause kept as well.
     */
    public GenericProvisioningConfigException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
