package oracle.iam.notification.exception;

/**
 * Thrown when a template search is given an option it does not take.
 */
public class InvalidSearchOptionException extends NotificationException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends NotificationException, so a catch of that type also takes this one.
     */
    public InvalidSearchOptionException(String message) {
        super(message);
    }

    public InvalidSearchOptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
