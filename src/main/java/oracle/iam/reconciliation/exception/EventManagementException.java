package oracle.iam.reconciliation.exception;

/**
 * A reconciliation event cannot be read or managed.
 */
public class EventManagementException extends ReconciliationException {

    private static final long serialVersionUID = 1L;

    public EventManagementException() {
        super();
    }

    public EventManagementException(String message) {
        super(message);
    }

    public EventManagementException(Throwable cause) {
        super(cause);
    }

    public EventManagementException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The failure that caused this one; this one when there is none. */
    public Throwable getOriginalCause() {
        return getCause() == null ? this : getCause();
    }
}
