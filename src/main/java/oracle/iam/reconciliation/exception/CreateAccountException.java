/*
 * Unchecked error under CreateException, so a handler of CreateException or
 * ReconciliationException also catches it; each constructor hands message and cause to that parent
 * unchanged.
 */
package oracle.iam.reconciliation.exception;

/**
 * The account of a reconciliation event cannot be created.
 */
public class CreateAccountException extends CreateException {

    private static final long serialVersionUID = 1L;

    public CreateAccountException() {
        super();
    }

    public CreateAccountException(String message) {
        super(message);
    }

    public CreateAccountException(Throwable cause) {
        super(cause);
    }

    public CreateAccountException(String message, Throwable cause) {
        super(message, cause);
    }
}
