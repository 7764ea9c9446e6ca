// Stand-in for the host platform's unchecked exception base (oracle.iam.platform.utils.SuperRuntimeException).
package oracle.iam.platform.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.exception.OIMError;

/**
 * Unchecked exception base of the platform: a message, an error code with its data, and a cause. The data is kept as
 * the serializable values that its readers take it for (Serializable[]), each as given or else as its text.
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
        this.errorData = serializable(errorData);
    }

    public SuperRuntimeException(String errorCode, String message, Object[] errorData, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorData = serializable(errorData);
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
        this.errorData = serializable(errorData);
    }

    private static Object[] serializable(Object[] data) {
        if (data == null || data instanceof Serializable[]) {
            return data;
        }
        Serializable[] values = new Serializable[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = data[i] == null || data[i] instanceof Serializable ? (Serializable) data[i] : String.valueOf(data[i]);
        }
        return values;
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
