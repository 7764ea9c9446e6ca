// Stand-in for the host platform's ValidationFailedException: thrown when an entity fails validation.
package oracle.iam.platform.entitymgr.exception;

/**
 * Thrown when an entity fails validation.
 */
public class ValidationFailedException extends RuntimeException {

    private String errorCode;

    public ValidationFailedException() {
        super();
    }

    public ValidationFailedException(String message) {
        super(message);
    }

    public ValidationFailedException(Throwable cause) {
        super(cause);
    }

    public ValidationFailedException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
