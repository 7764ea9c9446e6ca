/*
 * Checked OrganizationManagerException subtype with no state; each constructor forwards through
 * OrganizationManagerException to the matching IdentityException constructor unchanged, so all
 * error data lives in IdentityException.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization delete sub orgs exist.
 */
public class OrganizationDeleteSubOrgsExistException extends OrganizationManagerException {

    private static final long serialVersionUID = 1L;

    public OrganizationDeleteSubOrgsExistException() {
        super();
    }

    public OrganizationDeleteSubOrgsExistException(String message) {
        super(message);
    }

    public OrganizationDeleteSubOrgsExistException(Throwable cause) {
        super(cause);
    }

    public OrganizationDeleteSubOrgsExistException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * getErrorCode returns this code; getMessage returns the message unless setErrorMessage later
     * replaces it.
     */
    public OrganizationDeleteSubOrgsExistException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationDeleteSubOrgsExistException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
