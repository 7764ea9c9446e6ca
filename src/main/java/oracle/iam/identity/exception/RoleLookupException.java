/*
 * Signals a failed role lookup as a RoleManagerException subtype with the inherited OIMError list;
 * it keeps no state of its own, and all constructors only call super with their arguments.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role lookup.
 */
public class RoleLookupException extends RoleManagerException {

    /**
     * Explicit serial version for serialization.
     */
    private static final long serialVersionUID = 1L;

    public RoleLookupException() {
        super();
    }

    public RoleLookupException(String message) {
        super(message);
    }

    public RoleLookupException(Throwable cause) {
        super(cause);
    }

    public RoleLookupException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleLookupException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleLookupException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
