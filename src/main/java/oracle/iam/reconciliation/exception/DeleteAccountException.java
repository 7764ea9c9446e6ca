/*
 * Unchecked error under DeleteException, so code catching DeleteException or
 * ReconciliationException also receives it; its constructors forward message and cause unchanged.
 */
package oracle.iam.reconciliation.exception;

/**
 * The account of a reconciliation event cannot be deleted.
 */
public class DeleteAccountException extends DeleteException {

    private static final long serialVersionUID = 1L;

    public DeleteAccountException() {
        super();
    }

    public DeleteAccountException(String message) {
        super(message);
    }

    public DeleteAccountException(Throwable cause) {
        super(cause);
    }

    public DeleteAccountException(String message, Throwable cause) {
        super(message, cause);
    }
}
