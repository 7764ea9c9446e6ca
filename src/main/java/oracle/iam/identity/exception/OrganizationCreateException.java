/*
 * Checked exception adding no state; each constructor passes through OrganizationManagerException
 * to the IdentityException constructor of the same shape.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization create.
 */
public class OrganizationCreateException extends OrganizationManagerException {

    /**
     * Explicit so Java serialization does not fall back to a computed identifier.
     */
    private static final long serialVersionUID = 1L;

    public OrganizationCreateException() {
        super();
    }

    public OrganizationCreateException(String message) {
        super(message);
    }

    public OrganizationCreateException(Throwable cause) {
        super(cause);
    }

    public OrganizationCreateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Stores the error code in IdentityException beside the message and sets no cause.
     */
    public OrganizationCreateException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationCreateException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
