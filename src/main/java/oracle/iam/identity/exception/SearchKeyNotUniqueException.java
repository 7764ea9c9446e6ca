/*
 * Names a search key that is not unique as its own subtype directly under IdentityException; the
 * class holds no fields, and every constructor passes its arguments to the superclass.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: search key not unique.
 */
public class SearchKeyNotUniqueException extends IdentityException {

    private static final long serialVersionUID = 1L;

    public SearchKeyNotUniqueException() {
        super();
    }

    public SearchKeyNotUniqueException(String message) {
        super(message);
    }

    public SearchKeyNotUniqueException(Throwable cause) {
        super(cause);
    }

    public SearchKeyNotUniqueException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code travels up with the message, unchecked.
     */
    public SearchKeyNotUniqueException(String message, String errorCode) {
        super(message, errorCode);
    }

    public SearchKeyNotUniqueException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
