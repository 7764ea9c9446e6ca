package oracle.iam.scheduler.exception;

/**
 * Thrown when a job or trigger to change carries no last-modify date.
 */
public class LastModifyDateNotSetException extends SchedulerException {

    private static final long serialVersionUID = 1L;

    public LastModifyDateNotSetException(String message) {
        super(message);
    }

    /**
     * Keeps the cause when the missing date is found by another check.
     */
    public LastModifyDateNotSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
