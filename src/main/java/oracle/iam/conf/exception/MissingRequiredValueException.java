package oracle.iam.conf.exception;

/**
 * Thrown when a required field of a system property is not given.
 */
public class MissingRequiredValueException extends SystemConfigurationServiceException {

    /**
     * Caught by any catch of SystemConfigurationServiceException. Its catch clause must come first
     * to be handled on its own.
     */
    private static final long serialVersionUID = 1L;

    public MissingRequiredValueException(String message) {
        super(message);
    }

    public MissingRequiredValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
