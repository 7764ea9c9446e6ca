// Stand-in for the host platform kernel's exception (oracle.iam.platform.kernel.ProcessNotFoundException).
package oracle.iam.platform.kernel;

/**
 * No orchestration process has the given id.
 */
public class ProcessNotFoundException extends OrchestrationException {
    private static final long serialVersionUID = 1L;

    public ProcessNotFoundException(String message) {
        super(message);
    }
}
