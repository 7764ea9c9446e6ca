package oracle.iam.scheduler.exception;

/**
 * Thrown when a job parameter cannot be found.
 */
public class JobParameterNotFoundException extends SchedulerException {

    private static final long serialVersionUID = 1L;

    public JobParameterNotFoundException(String message) {
        super(message);
    }

    /**
     * Keeps the lookup failure that left the parameter unfound.
     */
    public JobParameterNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
