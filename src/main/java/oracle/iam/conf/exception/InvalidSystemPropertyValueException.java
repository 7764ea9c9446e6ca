package oracle.iam.conf.exception;

/**
 * Thrown when the value of a system property is not one of its allowed values.
 */
public class InvalidSystemPropertyValueException extends SystemConfigurationServiceException {

    /**
     * A subclass of SystemConfigurationServiceException. Catch it before the base type to tell a
     * rejected value apart from other failures.
     */
    private static final long serialVersionUID = 1L;

    public InvalidSystemPropertyValueException(String message) {
        super(message);
    }

    public InvalidSystemPropertyValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
