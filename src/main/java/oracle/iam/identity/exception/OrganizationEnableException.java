/*
 * Checked exception adding nothing; constructors chain through OrganizationManagerException to the
 * IdentityException constructor of the same shape.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization enable.
 */
public class OrganizationEnableException extends OrganizationManagerException {

    private static final long serialVersionUID = 1L;

    public OrganizationEnableException() {
        super();
    }

    public OrganizationEnableException(String message) {
        super(message);
    }

    /**
     * Given only a cause, Exception takes the cause's toString as the message when the cause is
     * not null.
     */
    public OrganizationEnableException(Throwable cause) {
        super(cause);
    }

    public OrganizationEnableException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationEnableException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationEnableException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
