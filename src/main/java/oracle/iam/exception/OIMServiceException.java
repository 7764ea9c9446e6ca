package oracle.iam.exception;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the checked exceptions of the product's services: a message and cause, with the IAM
 * error code, the localized error message and the arguments of that message, and the errors
 * that a validation found.
 */
public class OIMServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    private String errorMessage;

    private Serializable[] errorData;

    /**
     * Starts empty; only the four-argument constructor, those that chain to it, and addError put
     * errors in.
     */
    private List<OIMError> errors = new ArrayList<OIMError>();

    public OIMServiceException() {
        super();
    }

    public OIMServiceException(String message) {
        super(message);
        // The message is kept as errorMessage as well, so getMessage returns it.
        this.errorMessage = message;
    }

    public OIMServiceException(Throwable cause) {
        super(cause);
        // Code, message and data are taken over from a wrapped service exception; its list of
        // errors is not.
        if (cause instanceof OIMServiceException) {
            OIMServiceException e = (OIMServiceException) cause;
            this.errorCode = e.getErrorCode();
            this.errorMessage = e.getErrorMessage();
            this.errorData = e.getErrorData();
        }
    }

    public OIMServiceException(String message, Throwable cause) {
        super(message, cause);
        this.errorMessage = message;
    }

    public OIMServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        this(errorCode, errorMessage, errorData, null);
    }

    public OIMServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorData = errorData;
        // the exception's own error is the first of its errors
        errors.add(new OIMError(errorCode, errorMessage, errorData));
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Serializable[] getErrorData() {
        return errorData;
    }

    public void setErrorData(Serializable[] errorData) {
        this.errorData = errorData;
    }

    /** The errors found by a validation, each with its own code and message. */
    public List<OIMError> getErrors() {
        return errors;
    }

    public void setErrors(List<OIMError> errors) {
        // The list is replaced, not copied; after a null here addError throws
        // NullPointerException.
        this.errors = errors;
    }

    public void addError(OIMError error) {
        errors.add(error);
    }

    @Override
    public String getMessage() {
        // errorMessage takes precedence; when it is null the Throwable message is used, which for
        // the cause-only constructor is the cause's toString.
        return errorMessage != null ? errorMessage : super.getMessage();
    }
}
