// Stand-in for the host platform's exception (oracle.iam.platform.async.TaskExecutionException).
package oracle.iam.platform.async;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Host platform exception: a message and a cause.
 */
public class TaskExecutionException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public TaskExecutionException() {
    }

    public TaskExecutionException(String message) {
        super(message);
    }

    public TaskExecutionException(Throwable cause) {
        super(cause);
    }

    public TaskExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
