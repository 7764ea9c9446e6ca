package oracle.iam.identity.exception;

/**
 * Identity management exception: organization validation failed.
 */
public class OrganizationValidationFailedException extends OrganizationManagerException {

    private static final long serialVersionUID = 1L;

    public OrganizationValidationFailedException() {
        super();
    }

    public OrganizationValidationFailedException(String message) {
        super(message);
    }

    public OrganizationValidationFailedException(Throwable cause) {
        super(cause);
    }

    public OrganizationValidationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationValidationFailedException(String message, String errorCode) {
        super(message, errorCode);
    }

    public OrganizationValidationFailedException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
