package oracle.iam.scheduler.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Thrown by the scheduler service when a scheduler operation fails; a platform exception, as
 * the callers that wrap scheduler calls catch it.
 */
public class SchedulerException extends SuperException {

    private static final long serialVersionUID = 1L;

    public SchedulerException(String message) {
        super(message);
    }

    /**
     * All scheduler exceptions below derive from this one.
     */
    public SchedulerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Wraps a failure without a message of its own.
     */
    public SchedulerException(Throwable cause) {
        super(cause);
    }
}
