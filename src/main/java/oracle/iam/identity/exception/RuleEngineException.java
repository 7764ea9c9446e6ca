/*
 * Reports a rule engine failure as a direct IdentityException subtype, outside the role and user
 * manager branches; it keeps no state, and each constructor only forwards its arguments.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: rule engine.
 */
public class RuleEngineException extends IdentityException {

    /**
     * Explicit serial version for serialization.
     */
    private static final long serialVersionUID = 1L;

    public RuleEngineException() {
        super();
    }

    public RuleEngineException(String message) {
        super(message);
    }

    public RuleEngineException(Throwable cause) {
        super(cause);
    }

    public RuleEngineException(String message, Throwable cause) {
        super(message, cause);
    }

    public RuleEngineException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RuleEngineException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
