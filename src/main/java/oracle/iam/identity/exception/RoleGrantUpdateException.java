/*
 * Used for a failed role grant update; the class adds nothing to RoleManagerException, inheriting
 * its OIMError list that starts empty, and each constructor forwards message, cause or error code
 * upward.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role grant update.
 */
public class RoleGrantUpdateException extends RoleManagerException {

    private static final long serialVersionUID = 1L;

    public RoleGrantUpdateException() {
        super();
    }

    public RoleGrantUpdateException(String message) {
        super(message);
    }

    public RoleGrantUpdateException(Throwable cause) {
        super(cause);
    }

    public RoleGrantUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code travels with the message, unchecked here.
     */
    public RoleGrantUpdateException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleGrantUpdateException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
