package oracle.iam.notification.exception;

/**
 * Thrown when the notification provider asked for is not registered.
 */
public class ProviderNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Extends Exception directly, so catching NotificationException does not take it.
     */
    public ProviderNotFoundException(String message) {
        super(message);
    }

    public ProviderNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
