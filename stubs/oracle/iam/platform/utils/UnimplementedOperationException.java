// Stand-in for the host platform's exception (oracle.iam.platform.utils.UnimplementedOperationException).
package oracle.iam.platform.utils;

/**
 * Host platform exception: a message and a cause.
 */
public class UnimplementedOperationException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public UnimplementedOperationException() {
    }

    public UnimplementedOperationException(String message) {
        super(message);
    }

    public UnimplementedOperationException(Throwable cause) {
        super(cause);
    }

    public UnimplementedOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
