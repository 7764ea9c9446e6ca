package oracle.iam.application.exception;

/**
 * Thrown by the application services: configuration. Unchecked: the services raise it from methods
 * that declare no exception of their own.
 */
public class ConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigurationException() {
        // Unchecked, so callers are not forced to catch it; every constructor passes straight to
        // RuntimeException.
        super();
    }

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(Throwable cause) {
        super(cause);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
