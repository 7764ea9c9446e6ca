/*
 * Checked exception with no fields; constructors delegate through OrganizationManagerException to
 * the IdentityException constructor of the same shape, which keeps the error code.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization delete users exist.
 */
public class OrganizationDeleteUsersExistException extends OrganizationManagerException {

    private static final long serialVersionUID = 1L;

    public OrganizationDeleteUsersExistException() {
        super();
    }

    public OrganizationDeleteUsersExistException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString when the cause is not null.
     */
    public OrganizationDeleteUsersExistException(Throwable cause) {
        super(cause);
    }

    public OrganizationDeleteUsersExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationDeleteUsersExistException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationDeleteUsersExistException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
