package oracle.iam.scheduler.exception;

/**
 * Thrown when a scheduled task definition cannot be deleted.
 */
public class DeleteScheduleTaskDefinitionException extends SchedulerException {

    private static final long serialVersionUID = 1L;

    public DeleteScheduleTaskDefinitionException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its trace is not lost.
     */
    public DeleteScheduleTaskDefinitionException(String message, Throwable cause) {
        super(message, cause);
    }
}
