package oracle.iam.scheduler.exception;

/**
 * Thrown when a scheduled task definition cannot be updated.
 */
public class UpdateScheduleTaskDefinitionException extends SchedulerException {

    private static final long serialVersionUID = 1L;

    public UpdateScheduleTaskDefinitionException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its trace is not lost.
     */
    public UpdateScheduleTaskDefinitionException(String message, Throwable cause) {
        super(message, cause);
    }
}
