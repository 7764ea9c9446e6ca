/*
 * OrganizationManagerException subtype without fields; every constructor delegates unchanged
 * through that parent to IdentityException, so it is checked and carries the same error code and
 * message data.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization entity operation.
 */
public class OrganizationEntityOperationException extends OrganizationManagerException {

    private static final long serialVersionUID = 1L;

    public OrganizationEntityOperationException() {
        super();
    }

    public OrganizationEntityOperationException(String message) {
        super(message);
    }

    public OrganizationEntityOperationException(Throwable cause) {
        super(cause);
    }

    public OrganizationEntityOperationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * getErrorCode returns this code unless setErrorCode or copyErrorInfo later replaces it.
     */
    public OrganizationEntityOperationException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationEntityOperationException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
