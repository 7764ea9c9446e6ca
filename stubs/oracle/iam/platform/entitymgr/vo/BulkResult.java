// Stand-in for the host platform's BulkResult: the result of a bulk operation: the keys that succeeded and those that failed.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The result of a bulk operation: the keys that succeeded and those that failed.
 */
public class BulkResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> successful = new ArrayList<String>();
    private List<FailedResult> failed = new ArrayList<FailedResult>();

    public void addSuccess(String id) {
        successful.add(id);
    }

    public void addFailed(String id, HashMap<String, Object> attributes, Exception reason) {
        failed.add(new FailedResult(id, attributes, reason));
    }

    public String[] getSuccessful() {
        return successful.toArray(new String[successful.size()]);
    }

    public FailedResult[] getFailed() {
        return failed.toArray(new FailedResult[failed.size()]);
    }
}
