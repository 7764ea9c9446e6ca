// Stand-in for the host platform's AccessDeniedException: thrown when the authorization service denies an action.
package oracle.iam.platform.authopss.exception;

/**
 * Thrown when the authorization service denies an action.
 */
public class AccessDeniedException extends RuntimeException {

    private String errorCode;
    private Object[] errorData;

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(String errorCode, String message, Object[] errorData, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorData = errorData;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Object[] getErrorData() {
        return errorData;
    }
}
