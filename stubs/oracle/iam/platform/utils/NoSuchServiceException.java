// Stand-in for the host platform's exception (oracle.iam.platform.utils.NoSuchServiceException).
package oracle.iam.platform.utils;

/**
 * No service is registered for the asked interface, or it cannot be created.
 */
public class NoSuchServiceException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public NoSuchServiceException(String message) {
        super(message);
    }
}
