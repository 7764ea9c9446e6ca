// Stand-in for the host platform's DataProviderBulkResult: the result of a bulk operation: the result for each entity.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result of a bulk operation: the result for each entity.
 */
public class DataProviderBulkResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    private List<DataProviderResult> results = new ArrayList<DataProviderResult>();
    private Map<String, Object> returnValues = new HashMap<String, Object>();

    public DataProviderBulkResult(Status status) {
        super(status);
    }

    public void add(DataProviderResult result) {
        results.add(result);
    }

    /**
     * Adds a value that the operation hands back, such as a count or a return code.
     */
    public void addReturnValue(String name, Object value) {
        returnValues.put(name, value);
    }

    public DataProviderResult[] getResult() {
        return results.toArray(new DataProviderResult[results.size()]);
    }
}
