package oracle.iam.notification.exception;

/**
 * Thrown when the details of a recipient of a notification can not be found.
 */
public class UserDetailsNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Extends Exception directly, so catching NotificationException does not take it.
     */
    public UserDetailsNotFoundException(String message) {
        super(message);
    }

    public UserDetailsNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
