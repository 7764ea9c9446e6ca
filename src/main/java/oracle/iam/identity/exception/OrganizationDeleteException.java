/*
 * Checked exception with no fields; constructors chain unchanged through
 * OrganizationManagerException to IdentityException, so catching either parent also catches it.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization delete.
 */
public class OrganizationDeleteException extends OrganizationManagerException {

    private static final long serialVersionUID = 1L;

    public OrganizationDeleteException() {
        super();
    }

    public OrganizationDeleteException(String message) {
        super(message);
    }

    /**
     * With only a cause, Exception uses the cause's toString as the message when the cause is not
     * null.
     */
    public OrganizationDeleteException(Throwable cause) {
        super(cause);
    }

    public OrganizationDeleteException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationDeleteException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationDeleteException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
