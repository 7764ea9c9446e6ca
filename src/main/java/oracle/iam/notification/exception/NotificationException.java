package oracle.iam.notification.exception;

/**
 * Thrown when a notification can not be sent.
 */
public class NotificationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Base of the management and search exceptions; it is checked and must be declared.
     */
    public NotificationException(String message) {
        super(message);
    }

    public NotificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
