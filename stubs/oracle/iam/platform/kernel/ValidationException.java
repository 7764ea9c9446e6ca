// Stand-in for the host platform kernel's exception (oracle.iam.platform.kernel.ValidationException).
package oracle.iam.platform.kernel;

/**
 * A validation handler could not run its checks.
 */
public class ValidationException extends OrchestrationException {
    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}
