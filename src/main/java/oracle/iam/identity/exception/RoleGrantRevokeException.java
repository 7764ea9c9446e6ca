/*
 * Marks a failed role grant revoke as a RoleManagerException subtype, so callers can record
 * OIMError items with addError and read them back with getErrors; the constructors just delegate
 * to super.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role grant revoke.
 */
public class RoleGrantRevokeException extends RoleManagerException {

    /**
     * Set by hand so serialization does not compute a version.
     */
    private static final long serialVersionUID = 1L;

    public RoleGrantRevokeException() {
        super();
    }

    public RoleGrantRevokeException(String message) {
        super(message);
    }

    public RoleGrantRevokeException(Throwable cause) {
        super(cause);
    }

    public RoleGrantRevokeException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleGrantRevokeException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleGrantRevokeException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
