package oracle.iam.notification.exception;

/**
 * Thrown when the data that a notification template names can not be resolved.
 */
public class UnresolvedNotificationDataException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Extends Exception directly, so catching NotificationException does not take it, nor any
     * sibling.
     */
    public UnresolvedNotificationDataException(String message) {
        super(message);
    }

    public UnresolvedNotificationDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
