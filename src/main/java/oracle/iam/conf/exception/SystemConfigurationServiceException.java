package oracle.iam.conf.exception;

/**
 * Thrown by the system configuration service when a system property operation fails.
 */
public class SystemConfigurationServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public SystemConfigurationServiceException(String message) {
        super(message);
    }

    /**
     * This form keeps the underlying failure as the cause; subclasses pass both arguments straight
     * through.
     */
    public SystemConfigurationServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
