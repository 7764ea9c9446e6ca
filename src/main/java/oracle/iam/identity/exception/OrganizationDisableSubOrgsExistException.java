/*
 * OrganizationManagerException subtype with no state; every constructor delegates through that
 * parent to the IdentityException constructor of the same signature, unchanged.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization disable sub orgs exist.
 */
public class OrganizationDisableSubOrgsExistException extends OrganizationManagerException {

    /**
     * Explicit so Java serialization does not fall back to a computed identifier.
     */
    private static final long serialVersionUID = 1L;

    public OrganizationDisableSubOrgsExistException() {
        super();
    }

    public OrganizationDisableSubOrgsExistException(String message) {
        super(message);
    }

    public OrganizationDisableSubOrgsExistException(Throwable cause) {
        super(cause);
    }

    public OrganizationDisableSubOrgsExistException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The code given here is returned by getErrorCode until setErrorCode or copyErrorInfo
     * overwrites it.
     */
    public OrganizationDisableSubOrgsExistException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationDisableSubOrgsExistException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
