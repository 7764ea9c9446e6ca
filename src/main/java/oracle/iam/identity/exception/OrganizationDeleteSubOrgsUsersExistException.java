/*
 * Holds nothing of its own; every constructor hands its arguments to OrganizationManagerException,
 * which passes them unchanged to IdentityException, so it is checked and catchable as either
 * parent.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization delete sub orgs users exist.
 */
public class OrganizationDeleteSubOrgsUsersExistException extends OrganizationManagerException {

    private static final long serialVersionUID = 1L;

    public OrganizationDeleteSubOrgsUsersExistException() {
        super();
    }

    public OrganizationDeleteSubOrgsUsersExistException(String message) {
        super(message);
    }

    public OrganizationDeleteSubOrgsUsersExistException(Throwable cause) {
        super(cause);
    }

    public OrganizationDeleteSubOrgsUsersExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationDeleteSubOrgsUsersExistException(String message, String errorCode) {
        super(message, errorCode);
    }

    /**
     * Sets message and cause in one step and keeps the error code for getErrorCode.
     */
    public OrganizationDeleteSubOrgsUsersExistException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
