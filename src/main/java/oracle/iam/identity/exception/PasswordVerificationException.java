/*
 * Marks a failed password verification as its own subtype of IdentityException, so callers can
 * catch it separately; it keeps no state, and each constructor only forwards its arguments to the
 * superclass.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: password verification.
 */
public class PasswordVerificationException extends IdentityException {

    private static final long serialVersionUID = 1L;

    public PasswordVerificationException() {
        super();
    }

    public PasswordVerificationException(String message) {
        super(message);
    }

    public PasswordVerificationException(Throwable cause) {
        super(cause);
    }

    public PasswordVerificationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code travels up beside the message untouched; nothing here checks it.
     */
    public PasswordVerificationException(String message, String errorCode) {
        super(message, errorCode);
    }

    public PasswordVerificationException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
