// Stand-in for the host platform's unchecked exception base (oracle.iam.platform.utils.SuperRuntimeException).
package oracle.iam.platform.utils;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.exception.OIMError;

/**
 * Unchecked exception base of the platform: a message, an error code with its data, and a cause.
 */
public class SuperRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private String errorCode;
    private Object[] errorData;
    private final List<OIMError> errors = new ArrayList<OIMError>();

    public SuperRuntimeException() {
    }

    public SuperRuntimeException(String message) {
        super(message);
    }

    public SuperRuntimeException(Throwable cause) {
        super(cause);
    }

    public SuperRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SuperRuntimeException(String errorCode, String message, Object[] errorData) {
        super(message);
        this.errorCode = errorCode;
        this.errorData = errorData;
    }

    public SuperRuntimeException(String errorCode, String message, Object[] errorData, Throwable cause) {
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

    public void setErrorData(Object[] errorData) {
        this.errorData = errorData;
    }

    /** The errors that this exception carries besides its own code. */
    public List<OIMError> getErrors() {
        return errors;
    }

    public void setErrors(List<OIMError> errors) {
        this.errors.clear();
        if (errors != null) {
            this.errors.addAll(errors);
        }
    }
}
