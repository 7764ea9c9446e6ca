package oracle.iam.notification.exception;

/**
 * Thrown when the template of a notification does not exist.
 */
public class TemplateNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Extends Exception directly, so catching NotificationException does not take it.
     */
    public TemplateNotFoundException(String message) {
        super(message);
    }

    public TemplateNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
