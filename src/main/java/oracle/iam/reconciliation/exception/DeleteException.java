/*
 * Unchecked parent of DeleteAccountException and DeleteUserException, itself a
 * ReconciliationException; it adds no state, and its constructors forward message and cause
 * unchanged.
 */
package oracle.iam.reconciliation.exception;

/**
 * The entity of a reconciliation event cannot be deleted.
 */
public class DeleteException extends ReconciliationException {

    private static final long serialVersionUID = 1L;

    public DeleteException() {
        super();
    }

    public DeleteException(String message) {
        super(message);
    }

    public DeleteException(Throwable cause) {
        super(cause);
    }

    public DeleteException(String message, Throwable cause) {
        super(message, cause);
    }
}
