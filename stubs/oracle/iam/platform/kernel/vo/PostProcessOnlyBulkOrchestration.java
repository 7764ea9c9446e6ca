// Stand-in for the host platform kernel's orchestration (oracle.iam.platform.kernel.vo.PostProcessOnlyBulkOrchestration).
package oracle.iam.platform.kernel.vo;

/**
 * A bulk orchestration whose action already happened: the kernel runs only its post-process stages.
 */
public class PostProcessOnlyBulkOrchestration extends BulkOrchestration {
    private static final long serialVersionUID = 1L;

    public PostProcessOnlyBulkOrchestration(String operation, boolean sync, OrchestrationTarget target) {
        super(operation, sync, target);
    }
}
