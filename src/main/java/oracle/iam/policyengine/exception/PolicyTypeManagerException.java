package oracle.iam.policyengine.exception;

/**
 * Thrown by the policy type manager when a policy type or its schema can not be read.
 */
public class PolicyTypeManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    public PolicyTypeManagerException(String message) {
        super(message);
    }

    public PolicyTypeManagerException(Throwable cause) {
        super(cause);
    }

    public PolicyTypeManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The only constructor that sets errorCode; after the other three constructors, getErrorCode
     * returns null.
     */
    public PolicyTypeManagerException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
