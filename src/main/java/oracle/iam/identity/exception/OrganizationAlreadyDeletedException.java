/*
 * Checked exception with no state of its own; constructors delegate to
 * OrganizationManagerException, which forwards to IdentityException, so message, cause and error
 * code are stored there.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization already deleted.
 */
public class OrganizationAlreadyDeletedException extends OrganizationManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * Leaves the message null, so getMessage returns null until setErrorMessage sets one.
     */
    public OrganizationAlreadyDeletedException() {
        super();
    }

    public OrganizationAlreadyDeletedException(String message) {
        super(message);
    }

    public OrganizationAlreadyDeletedException(Throwable cause) {
        super(cause);
    }

    public OrganizationAlreadyDeletedException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationAlreadyDeletedException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationAlreadyDeletedException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
