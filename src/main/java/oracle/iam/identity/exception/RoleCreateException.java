/*
 * Signals a failed role create as a RoleManagerException subtype; it inherits the OIMError list,
 * empty at the start and filled by addError, and its constructors only call the parent with the
 * same arguments.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role create.
 */
public class RoleCreateException extends RoleManagerException {

    /**
     * Explicit serial version for serialization.
     */
    private static final long serialVersionUID = 1L;

    public RoleCreateException() {
        super();
    }

    public RoleCreateException(String message) {
        super(message);
    }

    public RoleCreateException(Throwable cause) {
        super(cause);
    }

    public RoleCreateException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleCreateException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleCreateException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
