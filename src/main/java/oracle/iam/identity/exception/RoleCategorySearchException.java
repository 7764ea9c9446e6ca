/*
 * Role category search failures use this RoleManagerException subtype, which inherits the
 * per-instance OIMError list; every constructor passes its message, cause or error code directly
 * to the parent.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role category search.
 */
public class RoleCategorySearchException extends RoleManagerException {

    private static final long serialVersionUID = 1L;

    public RoleCategorySearchException() {
        super();
    }

    public RoleCategorySearchException(String message) {
        super(message);
    }

    public RoleCategorySearchException(Throwable cause) {
        super(cause);
    }

    public RoleCategorySearchException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code goes up beside the message with no check here.
     */
    public RoleCategorySearchException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleCategorySearchException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
