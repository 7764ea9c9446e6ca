/*
 * Unchecked parent of CreateAccountException and CreateUserException, itself a
 * ReconciliationException; it adds no state, and its constructors forward message and cause
 * unchanged.
 */
package oracle.iam.reconciliation.exception;

/**
 * The entity of a reconciliation event cannot be created.
 */
public class CreateException extends ReconciliationException {

    private static final long serialVersionUID = 1L;

    public CreateException() {
        super();
    }

    public CreateException(String message) {
        super(message);
    }

    public CreateException(Throwable cause) {
        super(cause);
    }

    public CreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
