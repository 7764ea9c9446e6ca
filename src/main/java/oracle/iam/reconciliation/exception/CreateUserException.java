/*
 * Unchecked sibling of CreateAccountException under CreateException, so one catch of
 * CreateException covers both; its constructors only forward message and cause.
 */
package oracle.iam.reconciliation.exception;

/**
 * The user of a reconciliation event cannot be created.
 */
public class CreateUserException extends CreateException {

    private static final long serialVersionUID = 1L;

    public CreateUserException() {
        super();
    }

    public CreateUserException(String message) {
        super(message);
    }

    public CreateUserException(Throwable cause) {
        super(cause);
    }

    public CreateUserException(String message, Throwable cause) {
        super(message, cause);
    }
}
