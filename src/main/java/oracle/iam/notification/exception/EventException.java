package oracle.iam.notification.exception;

/**
 * Thrown when the event of a notification is not valid or can not be resolved.
 */
public class EventException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked and extends Exception directly, so catching NotificationException misses it.
     */
    public EventException(String message) {
        super(message);
    }

    public EventException(String message, Throwable cause) {
        super(message, cause);
    }
}
