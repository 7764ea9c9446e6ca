// Stand-in for the host platform's exception (oracle.iam.platform.async.RetryFailedException).
package oracle.iam.platform.async;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Host platform exception: a message and a cause.
 */
public class RetryFailedException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public RetryFailedException() {
    }

    public RetryFailedException(String message) {
        super(message);
    }

    public RetryFailedException(Throwable cause) {
        super(cause);
    }

    public RetryFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
