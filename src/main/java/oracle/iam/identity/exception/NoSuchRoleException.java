/*
 * Adds nothing to RoleManagerException; each constructor passes its arguments unchanged to the
 * matching parent constructor, so handlers of RoleManagerException catch it as well.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: no such role.
 */
public class NoSuchRoleException extends RoleManagerException {

    private static final long serialVersionUID = 1L;

    public NoSuchRoleException() {
        super();
    }

    public NoSuchRoleException(String message) {
        super(message);
    }

    public NoSuchRoleException(Throwable cause) {
        super(cause);
    }

    public NoSuchRoleException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Message and error code, with no cause, go straight to the parent constructor.
     */
    public NoSuchRoleException(String message, String errorCode) {
        super(message, errorCode);
    }

    public NoSuchRoleException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
