package oracle.iam.notification.exception;

/**
 * Thrown when the resolver of a notification event can not be found.
 */
public class NotificationResolverNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Extends Exception directly, so catching NotificationException does not take it, nor any
     * sibling.
     */
    public NotificationResolverNotFoundException(String message) {
        super(message);
    }

    public NotificationResolverNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
