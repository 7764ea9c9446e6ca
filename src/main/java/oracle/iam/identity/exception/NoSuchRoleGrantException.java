/*
 * Typed as a RoleManagerException and holding no fields; each constructor only forwards its
 * arguments to the parent constructor with the same parameters.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: no such role grant.
 */
public class NoSuchRoleGrantException extends RoleManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * Passes nothing up, so no message, cause or error code is set at this level.
     */
    public NoSuchRoleGrantException() {
        super();
    }

    public NoSuchRoleGrantException(String message) {
        super(message);
    }

    public NoSuchRoleGrantException(Throwable cause) {
        super(cause);
    }

    public NoSuchRoleGrantException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoSuchRoleGrantException(String message, String errorCode) {
        super(message, errorCode);
    }

    public NoSuchRoleGrantException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
