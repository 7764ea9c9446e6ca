/*
 * Subclasses UserManagerException without fields of its own; each constructor passes its arguments
 * straight to the parent constructor of matching signature.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: invalid search operator.
 */
public class InvalidSearchOperatorException extends UserManagerException {

    private static final long serialVersionUID = 1L;

    public InvalidSearchOperatorException() {
        super();
    }

    public InvalidSearchOperatorException(String message) {
        super(message);
    }

    public InvalidSearchOperatorException(Throwable cause) {
        super(cause);
    }

    public InvalidSearchOperatorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Pairs the message with an error code through the parent constructor, leaving the cause unset
     * here.
     */
    public InvalidSearchOperatorException(String message, String errorCode) {
        super(message, errorCode);
    }

    public InvalidSearchOperatorException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
