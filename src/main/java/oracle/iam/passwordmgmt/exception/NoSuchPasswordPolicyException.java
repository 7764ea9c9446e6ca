/*
 * Unchecked exception for a missing password policy that can carry an error code and error data.
 * PasswordPolicyDAOFactory copies both into a SuperRuntimeException.
 */
package oracle.iam.passwordmgmt.exception;

/**
 * Thrown when no password policy applies or the one asked for does not exist.
 */
public class NoSuchPasswordPolicyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    private Object[] errorData;

    /**
     * Leaves the error code and data null.
     */
    public NoSuchPasswordPolicyException(String message) {
        super(message);
    }

    public NoSuchPasswordPolicyException(String errorCode, Object[] errorData, Throwable cause) {
        // The error code doubles as the message.
        super(errorCode, cause);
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

    public void setErrorData(Object[] errorData) {
        this.errorData = errorData;
    }
}
