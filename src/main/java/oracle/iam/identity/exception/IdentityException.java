package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Base of the checked exceptions of identity management (users, roles, organizations):
 * a message and cause, with the IAM error code and the arguments of its message.
 */
public class IdentityException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless set by a constructor that takes it, by setErrorCode or by copyErrorInfo.
     */
    private String errorCode;

    /**
     * The arguments of the message for errorCode. getErrorData and getParameters read this one
     * field, and the array is stored as passed, not copied.
     */
    private Object[] errorData;

    /**
     * When not null, getMessage returns this instead of the message given to the constructor.
     */
    private String errorMessage;

    public IdentityException() {
        super();
    }

    public IdentityException(String message) {
        super(message);
    }

    public IdentityException(Throwable cause) {
        super(cause);
    }

    public IdentityException(String message, Throwable cause) {
        super(message, cause);
    }

    public IdentityException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public IdentityException(Throwable cause, String errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public IdentityException(String message, Throwable cause, String errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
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

    /** The arguments of the error message, the same as {@link #getErrorData()}. */
    public Object[] getParameters() {
        return errorData;
    }

    public void setParameters(Object[] parameters) {
        this.errorData = parameters;
    }

    /** Replaces the message of the exception. */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String getMessage() {
        // Falls back to the constructor message, so setting a null override restores that message.
        return errorMessage != null ? errorMessage : super.getMessage();
    }

    /** Takes over the error code, message arguments and message of another exception. */
    public void copyErrorInfo(Exception e) {
        // The message is taken over only from another IdentityException. The platform exceptions
        // give just the code and arguments, and a null or any other exception changes nothing.
        if (e instanceof IdentityException) {
            IdentityException ie = (IdentityException) e;
            errorCode = ie.getErrorCode();
            errorData = ie.getErrorData();
            // Reads the field rather than getMessage(), so a null override is copied as null, not
            // as the other exception's constructor message.
            errorMessage = ie.errorMessage;
        } else if (e instanceof SuperRuntimeException) {
            errorCode = ((SuperRuntimeException) e).getErrorCode();
            errorData = ((SuperRuntimeException) e).getErrorData();
        } else if (e instanceof SuperException) {
            errorCode = ((SuperException) e).getErrorCode();
            errorData = ((SuperException) e).getErrorData();
        }
    }
}
