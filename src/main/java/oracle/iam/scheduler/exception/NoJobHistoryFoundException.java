package oracle.iam.scheduler.exception;

/**
 * Thrown when a job has no run history.
 */
public class NoJobHistoryFoundException extends SchedulerException {

    private static final long serialVersionUID = 1L;

    public NoJobHistoryFoundException(String message) {
        super(message);
    }

    /**
     * Keeps the failure of the history lookup, if any.
     */
    public NoJobHistoryFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
