package oracle.iam.notification.exception;

/**
 * Thrown when more than one template answers to the name of a notification's template.
 */
public class MultipleTemplateException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Extends Exception directly, so catching NotificationException does not take it.
     */
    public MultipleTemplateException(String message) {
        super(message);
    }

    public MultipleTemplateException(String message, Throwable cause) {
        super(message, cause);
    }
}
