/*
 * Unchecked error under ModifyException, so code catching ModifyException or
 * ReconciliationException also receives it; its constructors forward message and cause unchanged.
 */
package oracle.iam.reconciliation.exception;

/**
 * The account of a reconciliation event cannot be modified.
 */
public class ModifyAccountException extends ModifyException {

    private static final long serialVersionUID = 1L;

    public ModifyAccountException() {
        super();
    }

    public ModifyAccountException(String message) {
        super(message);
    }

    public ModifyAccountException(Throwable cause) {
        super(cause);
    }

    public ModifyAccountException(String message, Throwable cause) {
        super(message, cause);
    }
}
