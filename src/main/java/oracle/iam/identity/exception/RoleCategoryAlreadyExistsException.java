/*
 * Reports that a role category already exists; as a RoleManagerException it holds that class's
 * OIMError list, empty after any constructor runs and filled by addError calls, and the
 * constructors here only forward their arguments upward.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role category already exists.
 */
public class RoleCategoryAlreadyExistsException extends RoleManagerException {

    /**
     * Explicit serial version for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    public RoleCategoryAlreadyExistsException() {
        super();
    }

    public RoleCategoryAlreadyExistsException(String message) {
        super(message);
    }

    public RoleCategoryAlreadyExistsException(Throwable cause) {
        super(cause);
    }

    public RoleCategoryAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleCategoryAlreadyExistsException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleCategoryAlreadyExistsException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
