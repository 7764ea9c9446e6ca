// Stand-in for the host platform's exception (oracle.iam.platform.utils.AccessDeniedException).
package oracle.iam.platform.utils;

/**
 * Host platform exception: a message and a cause.
 */
public class AccessDeniedException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public AccessDeniedException() {
    }

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(Throwable cause) {
        super(cause);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
}
