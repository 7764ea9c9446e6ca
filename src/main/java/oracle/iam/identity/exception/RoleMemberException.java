/*
 * Reports a role member failure; as a RoleManagerException it inherits a per-instance OIMError
 * list that addError appends to, and each constructor passes its arguments to the parent
 * unchanged.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role member.
 */
public class RoleMemberException extends RoleManagerException {

    /**
     * Fixed serial version for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    public RoleMemberException() {
        super();
    }

    public RoleMemberException(String message) {
        super(message);
    }

    public RoleMemberException(Throwable cause) {
        super(cause);
    }

    public RoleMemberException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleMemberException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleMemberException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
