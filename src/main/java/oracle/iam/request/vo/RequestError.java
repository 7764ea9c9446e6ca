package oracle.iam.request.vo;

import java.io.Serializable;

/**
 * The error that made a request fail: its code, message and the stack trace of its cause.
 */
public class RequestError implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All three fields stay null until set.
     */
    private String errorCode;

    private String errorMessage;

    /**
     * Held as text rather than a Throwable, so the error serializes without the classes of its
     * cause.
     */
    private String stackTrace;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
