/*
 * RoleManagerException subtype with no state of its own; every constructor delegates to the parent
 * constructor of the same shape, so code catching RoleManagerException also catches it.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: no such role category.
 */
public class NoSuchRoleCategoryException extends RoleManagerException {

    /**
     * Explicit so deserialization does not rely on a computed class identifier.
     */
    private static final long serialVersionUID = 1L;

    public NoSuchRoleCategoryException() {
        super();
    }

    public NoSuchRoleCategoryException(String message) {
        super(message);
    }

    public NoSuchRoleCategoryException(Throwable cause) {
        super(cause);
    }

    public NoSuchRoleCategoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoSuchRoleCategoryException(String message, String errorCode) {
        super(message, errorCode);
    }

    public NoSuchRoleCategoryException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
