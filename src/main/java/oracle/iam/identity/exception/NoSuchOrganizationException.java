/*
 * Checked exception with no state of its own; constructors forward to
 * OrganizationManagerException, which forwards unchanged to IdentityException, so message, cause
 * and error code all end up there.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: no such organization.
 */
public class NoSuchOrganizationException extends OrganizationManagerException {

    private static final long serialVersionUID = 1L;

    public NoSuchOrganizationException() {
        super();
    }

    public NoSuchOrganizationException(String message) {
        super(message);
    }

    public NoSuchOrganizationException(Throwable cause) {
        super(cause);
    }

    public NoSuchOrganizationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * getErrorCode returns this code unless setErrorCode or copyErrorInfo later overwrites it.
     */
    public NoSuchOrganizationException(String message, String errorCode) {
        super(message, errorCode);
    }

    public NoSuchOrganizationException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
