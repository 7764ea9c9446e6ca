// Stand-in for the host platform kernel's orchestration (oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration).
package oracle.iam.platform.kernel.vo;

/**
 * An orchestration whose action already happened: the kernel runs only its post-process stages.
 */
public class PostProcessOnlyOrchestration extends Orchestration {
    private static final long serialVersionUID = 1L;

    public PostProcessOnlyOrchestration(String operation, boolean sync, OrchestrationTarget target) {
        super(operation, sync, target);
    }
}
