// Stand-in for the host platform kernel's exception (oracle.iam.platform.kernel.NoEventHandlerException).
package oracle.iam.platform.kernel;

/**
 * No event handler is registered for a stage of an operation.
 */
public class NoEventHandlerException extends OrchestrationException {
    private static final long serialVersionUID = 1L;

    public NoEventHandlerException(String entityType, String operation, String message) {
        super(message);
    }
}
