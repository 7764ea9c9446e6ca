package oracle.iam.notification.exception;

/**
 * Thrown when a notification template or event cannot be managed.
 */
public class NotificationManagementException extends NotificationException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends NotificationException, so a catch of that type also takes this one.
     */
    public NotificationManagementException(String message) {
        super(message);
    }

    public NotificationManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
