// Stand-in for the host platform's exception (oracle.iam.platform.utils.ServiceInitializationException).
package oracle.iam.platform.utils;

/**
 * Host platform exception: a message and a cause.
 */
public class ServiceInitializationException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public ServiceInitializationException() {
    }

    public ServiceInitializationException(String message) {
        super(message);
    }

    public ServiceInitializationException(Throwable cause) {
        super(cause);
    }

    public ServiceInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
