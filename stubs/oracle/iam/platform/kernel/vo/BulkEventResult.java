// Stand-in for the host platform kernel's bulk handler result (oracle.iam.platform.kernel.vo.BulkEventResult).
package oracle.iam.platform.kernel.vo;

import java.util.HashMap;

/**
 * What a handler gives back for a bulk orchestration, with a result per orchestration where it has one.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BulkEventResult extends EventResult {
    private static final long serialVersionUID = 1L;

    private HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap<AbstractGenericOrchestration, EventResult>();

    public HashMap<AbstractGenericOrchestration, EventResult> getResultMap() {
        return resultMap;
    }

    public void setResultMap(HashMap resultMap) {
        this.resultMap = resultMap;
    }
}
