package oracle.iam.conf.exception;

/**
 * Thrown when a system property's data level doesn't allow the operation or isn't 0 to 3.
 */
public class InvalidDataLevelException extends SystemConfigurationServiceException {

    /**
     * Extends SystemConfigurationServiceException, so a catch of the base type also catches this
     * one. A catch clause for this type must come before a catch clause for the base type.
     */
    private static final long serialVersionUID = 1L;

    public InvalidDataLevelException(String message) {
        super(message);
    }

    public InvalidDataLevelException(String message, Throwable cause) {
        super(message, cause);
    }
}
