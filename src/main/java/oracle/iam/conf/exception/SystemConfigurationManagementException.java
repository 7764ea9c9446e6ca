package oracle.iam.conf.exception;

/**
 * Thrown when the caller may not manage system properties.
 */
public class SystemConfigurationManagementException extends SystemConfigurationServiceException {

    /**
     * Kept at 1 so serialized instances stay readable while the class's fields do not change.
     */
    private static final long serialVersionUID = 1L;

    public SystemConfigurationManagementException(String message) {
        super(message);
    }

    /**
     * Being a SystemConfigurationServiceException, it is caught by any handler of that type; this
     * form keeps the cause.
     */
    public SystemConfigurationManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
