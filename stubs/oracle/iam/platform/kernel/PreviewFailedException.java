// Stand-in for the host platform kernel's exception (oracle.iam.platform.kernel.PreviewFailedException).
package oracle.iam.platform.kernel;

/**
 * The preview of an operation on an entity type failed.
 */
public class PreviewFailedException extends OrchestrationException {
    private static final long serialVersionUID = 1L;

    public PreviewFailedException(String entityType, String operation, String message) {
        super(entityType + " " + operation + ": " + message);
    }

    public PreviewFailedException(String entityType, String operation, Throwable cause) {
        super(entityType + " " + operation, cause);
    }
}
