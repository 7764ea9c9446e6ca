/*
 * Checked IdentityException subtype adding no state, and the parent of the organization exceptions
 * here; each constructor forwards its arguments unchanged to the IdentityException constructor of
 * the same shape.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization manager.
 */
public class OrganizationManagerException extends IdentityException {

    private static final long serialVersionUID = 1L;

    public OrganizationManagerException() {
        super();
    }

    public OrganizationManagerException(String message) {
        super(message);
    }

    public OrganizationManagerException(Throwable cause) {
        super(cause);
    }

    public OrganizationManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Sets the message and keeps the error code in IdentityException, with no cause.
     */
    public OrganizationManagerException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationManagerException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
