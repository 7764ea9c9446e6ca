package oracle.iam.conf.exception;

/**
 * Thrown when a system property search can't be run with the options given.
 */
public class InvalidSearchOptionException extends SystemConfigurationServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * The no-argument form passes a null message up, so no text describes the failure.
     */
    public InvalidSearchOptionException() {
        super(null);
    }

    public InvalidSearchOptionException(String message) {
        super(message);
    }

    public InvalidSearchOptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
