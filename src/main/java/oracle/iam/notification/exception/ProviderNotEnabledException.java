package oracle.iam.notification.exception;

/**
 * Thrown when the notification provider asked for is not enabled.
 */
public class ProviderNotEnabledException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Extends Exception directly, so catching NotificationException does not take it.
     */
    public ProviderNotEnabledException(String message) {
        super(message);
    }

    public ProviderNotEnabledException(String message, Throwable cause) {
        super(message, cause);
    }
}
