/*
 * Used for a failed role category delete; as a RoleManagerException subtype it gets a fresh empty
 * OIMError list per instance, and each constructor only delegates to the parent with the same
 * arguments.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role category delete.
 */
public class RoleCategoryDeleteException extends RoleManagerException {

    /**
     * Explicit serial version for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    public RoleCategoryDeleteException() {
        super();
    }

    public RoleCategoryDeleteException(String message) {
        super(message);
    }

    public RoleCategoryDeleteException(Throwable cause) {
        super(cause);
    }

    public RoleCategoryDeleteException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleCategoryDeleteException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleCategoryDeleteException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
