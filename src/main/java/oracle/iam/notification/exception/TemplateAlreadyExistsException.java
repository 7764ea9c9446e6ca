package oracle.iam.notification.exception;

/**
 * Thrown when a template of the same name exists already.
 */
public class TemplateAlreadyExistsException extends NotificationException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends NotificationException, so a catch of that type also takes this one.
     */
    public TemplateAlreadyExistsException(String message) {
        super(message);
    }

    public TemplateAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
