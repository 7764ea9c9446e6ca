package oracle.iam.notification.exception;

/**
 * Thrown by a notification provider that cannot send a message.
 */
public class NotificationProviderException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Extends Exception directly, so catching NotificationException does not take it.
     */
    public NotificationProviderException(String message) {
        super(message);
    }

    public NotificationProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
