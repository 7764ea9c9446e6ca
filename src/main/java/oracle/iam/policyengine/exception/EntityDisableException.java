/*
 * Checked exception for failed enable or disable calls, built from a message, a cause, both, or a
 * message with an error code.
 */
package oracle.iam.policyengine.exception;

/**
 * Thrown when a policy or rule can not be enabled or disabled.
 */
public class EntityDisableException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the message-and-code constructor; it stays null after the other three.
     */
    private String errorCode;

    public EntityDisableException(String message) {
        super(message);
    }

    public EntityDisableException(Throwable cause) {
        super(cause);
    }

    public EntityDisableException(String message, Throwable cause) {
        super(message, cause);
    }

    public EntityDisableException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
