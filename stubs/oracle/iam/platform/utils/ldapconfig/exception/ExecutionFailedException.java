// Stand-in for the host platform's exception (oracle.iam.platform.utils.ldapconfig.exception.ExecutionFailedException).
package oracle.iam.platform.utils.ldapconfig.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Host platform exception: a message and a cause.
 */
public class ExecutionFailedException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public ExecutionFailedException() {
    }

    public ExecutionFailedException(String message) {
        super(message);
    }

    public ExecutionFailedException(Throwable cause) {
        super(cause);
    }

    public ExecutionFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
