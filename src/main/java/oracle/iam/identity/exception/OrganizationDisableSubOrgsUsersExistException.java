/*
 * Checked exception holding no fields; constructors pass their arguments through
 * OrganizationManagerException to IdentityException unchanged, where message, cause and error code
 * are kept.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization disable sub orgs users exist.
 */
public class OrganizationDisableSubOrgsUsersExistException extends OrganizationManagerException {

    /**
     * Explicit so deserialization does not rely on a computed class identifier.
     */
    private static final long serialVersionUID = 1L;

    public OrganizationDisableSubOrgsUsersExistException() {
        super();
    }

    public OrganizationDisableSubOrgsUsersExistException(String message) {
        super(message);
    }

    public OrganizationDisableSubOrgsUsersExistException(Throwable cause) {
        super(cause);
    }

    public OrganizationDisableSubOrgsUsersExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationDisableSubOrgsUsersExistException(String message, String errorCode) {
        super(message, errorCode);
    }

    /**
     * Sets message and cause together and stores the error code for getErrorCode.
     */
    public OrganizationDisableSubOrgsUsersExistException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
