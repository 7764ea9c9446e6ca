package oracle.iam.configservice.exception;

import java.io.Serializable;
import java.util.List;

import oracle.iam.exception.OIMError;

/**
 * Thrown by the configuration service when an operation on the attributes of an entity fails.
 */
public class ConfigManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigManagerException(String message) {
        super(message);
    }

    public ConfigManagerException(Throwable cause) {
        super(cause);
    }

    public ConfigManagerException(String message, Throwable cause) {
        super(message, cause);
    }
    /**
     * No constructor sets this; it stays null until setErrorCode is called.
     */
    private String errorCode;

    private Serializable[] errorData;

    private List<OIMError> errors;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Serializable[] getErrorData() {
        return errorData;
    }

    /**
     * The array is stored as given, not copied, so later changes by the caller show through.
     */
    public void setErrorData(Serializable[] errorData) {
        this.errorData = errorData;
    }

    /** The errors that this exception carries besides its own code. */
    public List<OIMError> getErrors() {
        return errors;
    }

    /**
     * The list is stored as given, not copied, and may stay null when there are no further errors.
     */
    public void setErrors(List<OIMError> errors) {
        this.errors = errors;
    }
}
