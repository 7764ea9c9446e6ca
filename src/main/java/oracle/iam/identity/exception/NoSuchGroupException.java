/*
 * Checked IdentityException subtype with no extra state; each constructor forwards to the
 * IdentityException constructor of the same shape.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: no such group.
 */
public class NoSuchGroupException extends IdentityException {

    private static final long serialVersionUID = 1L;

    /**
     * No message is set, so getMessage returns null until setErrorMessage supplies one.
     */
    public NoSuchGroupException() {
        super();
    }

    public NoSuchGroupException(String message) {
        super(message);
    }

    public NoSuchGroupException(Throwable cause) {
        super(cause);
    }

    public NoSuchGroupException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code given here is what getErrorCode returns.
     */
    public NoSuchGroupException(String message, String errorCode) {
        super(message, errorCode);
    }

    public NoSuchGroupException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
