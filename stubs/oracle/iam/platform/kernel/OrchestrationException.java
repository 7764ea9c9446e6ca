// Stand-in for the host platform kernel's exception base (oracle.iam.platform.kernel.OrchestrationException).
package oracle.iam.platform.kernel;

import java.lang.reflect.Method;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * What goes wrong in an orchestration: the process it happened in, the error code with its
 * data, an additional message and the event (handler) that raised it.
 */
public class OrchestrationException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    private long processId;
    private String additionalMessage;
    private String eventName;

    public OrchestrationException() {
    }

    public OrchestrationException(String message) {
        super(message);
    }

    public OrchestrationException(Throwable cause) {
        super(cause);
    }

    public OrchestrationException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrchestrationException(String errorCode, Object[] errorData, Throwable cause) {
        super(errorCode, cause);
        setErrorCode(errorCode);
        setErrorData(errorData);
    }

    public OrchestrationException(long processId, String message, Throwable cause) {
        super(message, cause);
        this.processId = processId;
    }

    public OrchestrationException(String errorCode, String message, String additionalMessage, String eventName,
                                  Throwable cause) {
        super(message, cause);
        setErrorCode(errorCode);
        this.additionalMessage = additionalMessage;
        this.eventName = eventName;
    }

    public OrchestrationException(long processId, String errorCode, String message, String additionalMessage,
                                  String eventName, Throwable cause) {
        this(errorCode, message, additionalMessage, eventName, cause);
        this.processId = processId;
    }

    public long getProcessID() {
        return processId;
    }

    /** Sets the process the exception happened in, where the kernel learns it. */
    public void setProcessID(long processId) {
        this.processId = processId;
    }

    public String getAdditionalMessage() {
        return additionalMessage;
    }

    public String getEventName() {
        return eventName;
    }

    /** The message and the additional message. */
    public String[] getLocalizedMessages() {
        return new String[] { getMessage(), additionalMessage };
    }

    /** Takes the message's code and data from another exception that carries them. */
    public void copyErrorInfo(Exception e) {
        try {
            Method code = e.getClass().getMethod("getErrorCode");
            Method data = e.getClass().getMethod("getErrorData");
            setErrorCode((String) code.invoke(e));
            setErrorData((Object[]) data.invoke(e));
        } catch (Exception noInfo) {
            setErrorCode(e.getMessage());
        }
    }
}
