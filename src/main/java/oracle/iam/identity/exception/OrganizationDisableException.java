/*
 * Checked exception adding no state; each constructor forwards unchanged via
 * OrganizationManagerException to IdentityException, so catching OrganizationManagerException
 * catches it.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization disable.
 */
public class OrganizationDisableException extends OrganizationManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * No message or cause is set, so getMessage returns null until setErrorMessage supplies one.
     */
    public OrganizationDisableException() {
        super();
    }

    public OrganizationDisableException(String message) {
        super(message);
    }

    public OrganizationDisableException(Throwable cause) {
        super(cause);
    }

    public OrganizationDisableException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationDisableException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationDisableException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
