package oracle.iam.scheduler.exception;

/**
 * Thrown when a job may not be deleted.
 */
public class SchedulerJobNotDeletableException extends SchedulerException {

    private static final long serialVersionUID = 1L;

    public SchedulerJobNotDeletableException(String message) {
        super(message);
    }

    /**
     * Keeps the reason the job could not be deleted.
     */
    public SchedulerJobNotDeletableException(String message, Throwable cause) {
        super(message, cause);
    }
}
