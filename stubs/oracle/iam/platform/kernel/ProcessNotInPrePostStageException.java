// Stand-in for the host platform kernel's exception (oracle.iam.platform.kernel.ProcessNotInPrePostStageException).
package oracle.iam.platform.kernel;

/**
 * The orchestration process is not in its pre- or post-process stage.
 */
public class ProcessNotInPrePostStageException extends OrchestrationException {
    private static final long serialVersionUID = 1L;

    public ProcessNotInPrePostStageException(String message) {
        super(message);
    }
}
