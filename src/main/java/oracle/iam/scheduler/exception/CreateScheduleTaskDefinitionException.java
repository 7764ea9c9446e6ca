package oracle.iam.scheduler.exception;

/**
 * Thrown when a scheduled task definition cannot be created.
 */
public class CreateScheduleTaskDefinitionException extends SchedulerException {

    private static final long serialVersionUID = 1L;

    public CreateScheduleTaskDefinitionException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its trace is not lost.
     */
    public CreateScheduleTaskDefinitionException(String message, Throwable cause) {
        super(message, cause);
    }
}
