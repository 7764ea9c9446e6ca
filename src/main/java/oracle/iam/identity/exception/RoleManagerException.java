package oracle.iam.identity.exception;

/**
 * Identity management exception: role manager.
 */
public class RoleManagerException extends IdentityException {

    private static final long serialVersionUID = 1L;

    public RoleManagerException() {
        super();
    }

    public RoleManagerException(String message) {
        super(message);
    }

    public RoleManagerException(Throwable cause) {
        super(cause);
    }

    public RoleManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleManagerException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleManagerException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
