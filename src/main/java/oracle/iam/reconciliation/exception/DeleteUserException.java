/*
 * Unchecked sibling of DeleteAccountException under DeleteException, so one catch of
 * DeleteException covers both; its constructors only forward message and cause.
 */
package oracle.iam.reconciliation.exception;

/**
 * The user of a reconciliation event cannot be deleted.
 */
public class DeleteUserException extends DeleteException {

    private static final long serialVersionUID = 1L;

    public DeleteUserException() {
        super();
    }

    public DeleteUserException(String message) {
        super(message);
    }

    public DeleteUserException(Throwable cause) {
        super(cause);
    }

    public DeleteUserException(String message, Throwable cause) {
        super(message, cause);
    }
}
