package oracle.iam.scheduler.exception;

/**
 * Thrown when a trigger expression is given a parameter it does not take.
 */
public class InvalidParameterForExpressionException extends SchedulerException {

    private static final long serialVersionUID = 1L;

    public InvalidParameterForExpressionException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that made the expression reject the parameter.
     */
    public InvalidParameterForExpressionException(String message, Throwable cause) {
        super(message, cause);
    }
}
