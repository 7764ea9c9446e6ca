package oracle.iam.configservice.exception;

/**
 * Thrown by the configuration service when an operation on the attributes of an entity fails.
 */
public class ConfigManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigManagerException(String message) {
        super(message);
    }

    public ConfigManagerException(Throwable cause) {
        super(cause);
    }

    public ConfigManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
