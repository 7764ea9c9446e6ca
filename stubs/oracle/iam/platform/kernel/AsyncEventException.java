// Stand-in for the host platform kernel's exception (oracle.iam.platform.kernel.AsyncEventException).
package oracle.iam.platform.kernel;

/**
 * An event that the kernel ran apart from its caller failed.
 */
public class AsyncEventException extends OrchestrationException {
    private static final long serialVersionUID = 1L;

    public AsyncEventException(long processId, String message, Throwable cause) {
        super(processId, message, cause);
    }

    public long getProcessId() {
        return getProcessID();
    }
}
