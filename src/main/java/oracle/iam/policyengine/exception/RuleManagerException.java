/*
 * Checked exception for failed rule operations that can also hold an error code.
 */
package oracle.iam.policyengine.exception;

/**
 * Thrown by the rule manager when a rule operation fails.
 */
public class RuleManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only the two-string constructor sets it, so getErrorCode returns null after the other three.
     */
    private String errorCode;

    public RuleManagerException(String message) {
        super(message);
    }

    public RuleManagerException(Throwable cause) {
        super(cause);
    }

    public RuleManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public RuleManagerException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
