package oracle.iam.scheduler.exception;

/**
 * Thrown when a scheduled task definition or a trigger is not valid.
 */
public class IncorrectScheduleTaskDefinationException extends SchedulerException {

    private static final long serialVersionUID = 1L;

    public IncorrectScheduleTaskDefinationException(String message) {
        super(message);
    }

    /**
     * Used for a bad trigger as well as for a bad definition.
     */
    public IncorrectScheduleTaskDefinationException(String message, Throwable cause) {
        super(message, cause);
    }
}
