/*
 * Signals a failed role category lookup as a subtype of RoleManagerException, so it shares the
 * error list that addError grows and getErrors returns; the constructors add no behavior beyond
 * calling super.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role category lookup.
 */
public class RoleCategoryLookupException extends RoleManagerException {

    private static final long serialVersionUID = 1L;

    public RoleCategoryLookupException() {
        super();
    }

    public RoleCategoryLookupException(String message) {
        super(message);
    }

    public RoleCategoryLookupException(Throwable cause) {
        super(cause);
    }

    public RoleCategoryLookupException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Message and error code are passed up exactly as given.
     */
    public RoleCategoryLookupException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleCategoryLookupException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
