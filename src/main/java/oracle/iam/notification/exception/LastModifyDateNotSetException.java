package oracle.iam.notification.exception;

/**
 * Thrown when a template to change carries no last-modify date.
 */
public class LastModifyDateNotSetException extends NotificationException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends NotificationException, so a catch of that type also takes this one.
     */
    public LastModifyDateNotSetException(String message) {
        super(message);
    }

    public LastModifyDateNotSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
