// Stand-in for the host platform's checked exception base (oracle.iam.platform.utils.SuperException).
package oracle.iam.platform.utils;

/**
 * Checked exception base of the platform: a message, an error code with its data, and a cause.
 */
public class SuperException extends Exception {
    private static final long serialVersionUID = 1L;

    private String errorCode;
    private Object[] errorData;

    public SuperException() {
    }

    public SuperException(String message) {
        super(message);
    }

    public SuperException(Throwable cause) {
        super(cause);
    }

    public SuperException(String message, Throwable cause) {
        super(message, cause);
    }

    public SuperException(String errorCode, String message, Object[] errorData) {
        super(message);
        this.errorCode = errorCode;
        this.errorData = errorData;
    }

    public SuperException(String errorCode, String message, Object[] errorData, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorData = errorData;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Object[] getErrorData() {
        return errorData;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorData(Object[] errorData) {
        this.errorData = errorData;
    }
}
