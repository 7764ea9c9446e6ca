package oracle.iam.scheduler.exception;

/**
 * Thrown by the scheduler service when a scheduler operation fails.
 */
public class SchedulerException extends Exception {

    private static final long serialVersionUID = 1L;

    public SchedulerException(String message) {
        super(message);
    }

    public SchedulerException(String message, Throwable cause) {
        super(message, cause);
    }

    public SchedulerException(Throwable cause) {
        super(cause);
    }
}
