package oracle.iam.notification.exception;

/**
 * Thrown when the IT resource of a notification provider cannot be found.
 */
public class ITResourceNotFoundException extends NotificationException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends NotificationException, so a catch of that type also takes this one.
     */
    public ITResourceNotFoundException(String message) {
        super(message);
    }

    public ITResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
