// Stand-in for the host platform kernel's exception (oracle.iam.platform.kernel.EventFailedException).
package oracle.iam.platform.kernel;

/**
 * An event handler of an orchestration failed.
 */
public class EventFailedException extends OrchestrationException {
    private static final long serialVersionUID = 1L;

    public EventFailedException() {
    }

    public EventFailedException(String message) {
        super(message);
    }

    public EventFailedException(Throwable cause) {
        super(cause);
    }

    public EventFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public EventFailedException(String errorCode, Object[] errorData, Throwable cause) {
        super(errorCode, errorData, cause);
    }

    public EventFailedException(long processId, String message, Throwable cause) {
        super(processId, message, cause);
    }

    public EventFailedException(long processId, String errorCode, String message) {
        super(processId, errorCode, message, null, null, null);
    }

    public EventFailedException(long processId, String eventName, String message, Throwable cause) {
        super(processId, null, message, null, eventName, cause);
    }

    public EventFailedException(String errorCode, String message, String additionalMessage, String eventName,
                                Throwable cause) {
        super(errorCode, message, additionalMessage, eventName, cause);
    }

    public EventFailedException(long processId, String errorCode, String message, String additionalMessage,
                                String eventName, Throwable cause) {
        super(processId, errorCode, message, additionalMessage, eventName, cause);
    }
}
