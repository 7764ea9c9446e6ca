// Stand-in for the host platform kernel's exception (oracle.iam.platform.kernel.ValidationFailedException).
package oracle.iam.platform.kernel;

/**
 * A validation handler refused the orchestration: it stops before the action stage.
 */
public class ValidationFailedException extends EventFailedException {
    private static final long serialVersionUID = 1L;

    public ValidationFailedException() {
    }

    public ValidationFailedException(String message) {
        super(message);
    }

    public ValidationFailedException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public ValidationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidationFailedException(String message, Throwable cause, String errorCode) {
        super(message, cause);
        setErrorCode(errorCode);
    }

    public ValidationFailedException(String message, String errorCode, Object[] errorData, Throwable cause) {
        super(message, cause);
        setErrorCode(errorCode);
        setErrorData(errorData);
    }
}
