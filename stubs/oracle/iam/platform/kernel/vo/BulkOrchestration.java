// Stand-in for the host platform kernel's bulk orchestration (oracle.iam.platform.kernel.vo.BulkOrchestration).
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An operation on several entities of one type: one map of parameters per entity, in the order
 * of the target's entity ids.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BulkOrchestration extends Orchestration {
    private static final long serialVersionUID = 1L;

    private HashMap<String, Serializable>[] bulkParameters;

    public BulkOrchestration(String operation, boolean sync, OrchestrationTarget target) {
        super(operation, sync, target);
    }

    public HashMap<String, Serializable>[] getBulkParameters() {
        return bulkParameters;
    }

    public void setBulkParameters(HashMap[] bulkParameters) {
        this.bulkParameters = bulkParameters;
    }
}
