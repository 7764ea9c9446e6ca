/*
 * Marks a failed role category modification; beyond the OIMError list it inherits from
 * RoleManagerException, empty at construction, it keeps no state, and each constructor forwards
 * its arguments upward unchanged.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role category modify.
 */
public class RoleCategoryModifyException extends RoleManagerException {

    /**
     * Declared so serialization uses this value, not a computed one.
     */
    private static final long serialVersionUID = 1L;

    public RoleCategoryModifyException() {
        super();
    }

    public RoleCategoryModifyException(String message) {
        super(message);
    }

    public RoleCategoryModifyException(Throwable cause) {
        super(cause);
    }

    public RoleCategoryModifyException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleCategoryModifyException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleCategoryModifyException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
