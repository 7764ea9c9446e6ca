/*
 * Checked exception adding nothing; every constructor delegates via OrganizationManagerException
 * to the IdentityException constructor of the same shape.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization status change.
 */
public class OrganizationStatusChangeException extends OrganizationManagerException {

    /**
     * Explicit so Java serialization does not fall back to a computed identifier.
     */
    private static final long serialVersionUID = 1L;

    public OrganizationStatusChangeException() {
        super();
    }

    public OrganizationStatusChangeException(String message) {
        super(message);
    }

    public OrganizationStatusChangeException(Throwable cause) {
        super(cause);
    }

    public OrganizationStatusChangeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Message plus error code, without a cause, end up in IdentityException.
     */
    public OrganizationStatusChangeException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationStatusChangeException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
