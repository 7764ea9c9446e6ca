/*
 * Signals a failed lookup of a role grant; it inherits RoleManagerException's OIMError list, fresh
 * and empty for each instance, and every constructor hands its arguments straight to the parent
 * constructor.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role grant lookup.
 */
public class RoleGrantLookupException extends RoleManagerException {

    /**
     * Explicit serial version for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    public RoleGrantLookupException() {
        super();
    }

    public RoleGrantLookupException(String message) {
        super(message);
    }

    public RoleGrantLookupException(Throwable cause) {
        super(cause);
    }

    public RoleGrantLookupException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleGrantLookupException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleGrantLookupException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
