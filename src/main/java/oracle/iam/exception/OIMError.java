package oracle.iam.exception;

import java.io.Serializable;

/**
 * One error of a bulk operation: the IAM error code, its localized message and the arguments of
 * that message.
 */
public class OIMError implements Serializable {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    private String errorMessage;

    private Serializable[] errorData;

    /**
     * The array is kept as given, not copied, so later changes by the caller show through
     * getErrorData.
     */
    public OIMError(String errorCode, String errorMessage, Serializable[] errorData) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorData = errorData;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Serializable[] getErrorData() {
        return errorData;
    }
}
