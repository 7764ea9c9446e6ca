/*
 * Checked exception with no state; each constructor forwards via OrganizationManagerException to
 * the matching IdentityException constructor, so either parent's handlers catch it.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization disable users exist.
 */
public class OrganizationDisableUsersExistException extends OrganizationManagerException {

    private static final long serialVersionUID = 1L;

    public OrganizationDisableUsersExistException() {
        super();
    }

    public OrganizationDisableUsersExistException(String message) {
        super(message);
    }

    public OrganizationDisableUsersExistException(Throwable cause) {
        super(cause);
    }

    public OrganizationDisableUsersExistException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Stores the error code beside the message at the IdentityException level, with no cause.
     */
    public OrganizationDisableUsersExistException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationDisableUsersExistException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
