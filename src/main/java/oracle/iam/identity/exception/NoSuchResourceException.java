/*
 * Checked IdentityException subtype adding nothing; each constructor hands its arguments unchanged
 * to the IdentityException constructor with the same parameters.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: no such resource.
 */
public class NoSuchResourceException extends IdentityException {

    private static final long serialVersionUID = 1L;

    public NoSuchResourceException() {
        super();
    }

    public NoSuchResourceException(String message) {
        super(message);
    }

    public NoSuchResourceException(Throwable cause) {
        super(cause);
    }

    public NoSuchResourceException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoSuchResourceException(String message, String errorCode) {
        super(message, errorCode);
    }

    /**
     * Message and cause go to Exception, and IdentityException stores the error code in its own
     * field.
     */
    public NoSuchResourceException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
