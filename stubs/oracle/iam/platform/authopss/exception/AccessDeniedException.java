// Stand-in for the host platform's AccessDeniedException: thrown when the authorization service denies an action.
package oracle.iam.platform.authopss.exception;

/**
 * Thrown when the authorization service denies an action.
 */
public class AccessDeniedException extends RuntimeException {

    private String errorCode;
    private Object[] args;

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(String errorCode, String message, Object[] args, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.args = args;
    }
}
