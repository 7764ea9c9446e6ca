/*
 * Used when a role delete fails; it is a RoleManagerException, so addError and getErrors work on
 * its own OIMError list, and the constructors simply forward to super.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role delete.
 */
public class RoleDeleteException extends RoleManagerException {

    /**
     * Fixed serial version used by Java serialization.
     */
    private static final long serialVersionUID = 1L;

    public RoleDeleteException() {
        super();
    }

    public RoleDeleteException(String message) {
        super(message);
    }

    public RoleDeleteException(Throwable cause) {
        super(cause);
    }

    public RoleDeleteException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleDeleteException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleDeleteException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
