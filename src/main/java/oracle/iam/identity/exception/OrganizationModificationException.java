/*
 * Checked exception with no fields; each constructor passes its arguments through
 * OrganizationManagerException to the matching IdentityException constructor unchanged.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization modification.
 */
public class OrganizationModificationException extends OrganizationManagerException {

    /**
     * Explicit so deserialization does not rely on a computed class identifier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No message is set, so getMessage returns null until setErrorMessage provides one.
     */
    public OrganizationModificationException() {
        super();
    }

    public OrganizationModificationException(String message) {
        super(message);
    }

    public OrganizationModificationException(Throwable cause) {
        super(cause);
    }

    public OrganizationModificationException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationModificationException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationModificationException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
