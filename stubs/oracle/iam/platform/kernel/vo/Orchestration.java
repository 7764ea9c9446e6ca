// Stand-in for the host platform kernel's orchestration (oracle.iam.platform.kernel.vo.Orchestration).
package oracle.iam.platform.kernel.vo;

/**
 * An operation on one target (or, as a BulkOrchestration, on several).
 */
public class Orchestration extends AbstractGenericOrchestration {
    private static final long serialVersionUID = 1L;

    private boolean saveContext;
    private boolean nested;

    public Orchestration(String operation, boolean sync, OrchestrationTarget target) {
        super(operation, sync, target);
    }

    public Orchestration(String operation, boolean sync, OrchestrationTarget target, boolean saveContext, boolean nested) {
        super(operation, sync, target);
        this.saveContext = saveContext;
        this.nested = nested;
    }

    public boolean isSaveContext() {
        return saveContext;
    }

    public boolean isNested() {
        return nested;
    }
}
