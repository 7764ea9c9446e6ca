package oracle.iam.scheduler.exception;

/**
 * Thrown when the logged-in user may not perform a scheduler action.
 */
public class SchedulerAccessDeniedException extends SchedulerException {

    private static final long serialVersionUID = 1L;

    public SchedulerAccessDeniedException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that caused the access check to refuse.
     */
    public SchedulerAccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
}
