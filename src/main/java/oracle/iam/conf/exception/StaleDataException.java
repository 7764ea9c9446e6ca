package oracle.iam.conf.exception;

/**
 * Thrown when a system property was changed since the caller read it.
 */
public class StaleDataException extends SystemConfigurationServiceException {

    /**
     * Caught along with its base, SystemConfigurationServiceException. Catch it first to handle a
     * stale read on its own.
     */
    private static final long serialVersionUID = 1L;

    public StaleDataException(String message) {
        super(message);
    }

    public StaleDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
