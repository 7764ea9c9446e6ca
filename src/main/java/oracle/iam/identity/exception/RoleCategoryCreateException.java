/*
 * Role category creation failures get this RoleManagerException subtype; it inherits the list that
 * addError appends to and getErrors exposes, and its constructors pass their arguments through
 * without change.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role category create.
 */
public class RoleCategoryCreateException extends RoleManagerException {

    private static final long serialVersionUID = 1L;

    public RoleCategoryCreateException() {
        super();
    }

    public RoleCategoryCreateException(String message) {
        super(message);
    }

    public RoleCategoryCreateException(Throwable cause) {
        super(cause);
    }

    public RoleCategoryCreateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code goes up with the message, unchecked here.
     */
    public RoleCategoryCreateException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleCategoryCreateException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
