package oracle.iam.scheduler.exception;

/**
 * Thrown when a required job parameter has no value.
 */
public class RequiredParameterNotSetException extends SchedulerException {

    private static final long serialVersionUID = 1L;

    public RequiredParameterNotSetException(String message) {
        super(message);
    }

    public RequiredParameterNotSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
