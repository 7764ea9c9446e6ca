// Stand-in for the host platform's exception (oracle.iam.platform.utils.LocaleOperationException).
package oracle.iam.platform.utils;

/**
 * Host platform exception: a message and a cause.
 */
public class LocaleOperationException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public LocaleOperationException() {
    }

    public LocaleOperationException(String message) {
        super(message);
    }

    public LocaleOperationException(Throwable cause) {
        super(cause);
    }

    public LocaleOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
