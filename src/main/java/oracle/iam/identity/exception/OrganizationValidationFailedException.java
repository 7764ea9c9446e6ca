package oracle.iam.identity.exception;

/**
 * Identity management exception: organization validation failed; a validation failure of the
 * kernel, which the organization validation handlers rethrow as it is.
 */
public class OrganizationValidationFailedException extends oracle.iam.platform.kernel.ValidationFailedException {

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

    /**
     * An error code is accepted only together with a cause. This type does not extend
     * IdentityException, so catch blocks for IdentityException do not catch it.
     */
    public OrganizationValidationFailedException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
