/*
 * Used when modifying a role fails; it adds no state to RoleManagerException, whose OIMError list
 * is empty after construction, and its constructors simply delegate upward.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role modify.
 */
public class RoleModifyException extends RoleManagerException {

    private static final long serialVersionUID = 1L;

    public RoleModifyException() {
        super();
    }

    public RoleModifyException(String message) {
        super(message);
    }

    public RoleModifyException(Throwable cause) {
        super(cause);
    }

    public RoleModifyException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code is passed up beside the message as given.
     */
    public RoleModifyException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleModifyException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
