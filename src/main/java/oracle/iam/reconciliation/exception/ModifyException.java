/*
 * Unchecked parent of ModifyAccountException, itself a ReconciliationException; it adds no state,
 * and its four constructors forward message and cause unchanged.
 */
package oracle.iam.reconciliation.exception;

/**
 * The entity of a reconciliation event cannot be modified.
 */
public class ModifyException extends ReconciliationException {

    private static final long serialVersionUID = 1L;

    public ModifyException() {
        super();
    }

    public ModifyException(String message) {
        super(message);
    }

    public ModifyException(Throwable cause) {
        super(cause);
    }

    public ModifyException(String message, Throwable cause) {
        super(message, cause);
    }
}
