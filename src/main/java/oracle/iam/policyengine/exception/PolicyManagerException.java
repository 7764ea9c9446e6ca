/*
 * Policy-manager failure built from a message, a cause, both, or a message with an error code;
 * unlike the sibling exceptions it extends the platform SuperException instead of Exception.
 */
package oracle.iam.policyengine.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Thrown by the policy manager when a policy operation fails.
 */
public class PolicyManagerException extends SuperException {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless the message-and-code constructor was used.
     */
    private String errorCode;

    public PolicyManagerException(String message) {
        super(message);
    }

    public PolicyManagerException(Throwable cause) {
        super(cause);
    }

    public PolicyManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public PolicyManagerException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
