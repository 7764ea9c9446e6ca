package oracle.iam.conf.exception;

/**
 * Thrown when no system property has the given keyword or id.
 */
public class NoSuchSystemPropertyExistException extends SystemConfigurationServiceException {

    /**
     * A subclass of SystemConfigurationServiceException, so a catch clause for this type must come
     * before one for the base type.
     */
    private static final long serialVersionUID = 1L;

    public NoSuchSystemPropertyExistException(String message) {
        super(message);
    }

    public NoSuchSystemPropertyExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
