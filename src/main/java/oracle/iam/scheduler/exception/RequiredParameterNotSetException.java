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

    /**
     * Null unless the constructor taking a parameter name was used.
     */
    private String parameterName;

    /**
     * About the named job parameter.
     */
    public RequiredParameterNotSetException(String message, String parameterName) {
        // The message and the parameter name are kept apart, so callers can point at the field.
        super(message);
        this.parameterName = parameterName;
    }

    /**
     * The job parameter this is about.
     */
    public String getParameterName() {
        return parameterName;
    }
}
