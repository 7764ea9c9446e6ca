package oracle.iam.conf.exception;

/**
 * Thrown when a system property with the given keyword or name already exists.
 */
public class SystemPropertyAlreadyExistException extends SystemConfigurationServiceException {

    private static final long serialVersionUID = 1L;

    public SystemPropertyAlreadyExistException(String message) {
        super(message);
    }

    /**
     * Being a SystemConfigurationServiceException, callers catching that type also catch this;
     * this form keeps the cause.
     */
    public SystemPropertyAlreadyExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
