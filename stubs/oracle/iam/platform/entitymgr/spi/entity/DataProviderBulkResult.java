// Stand-in for the host platform's DataProviderBulkResult: the result of a bulk operation: the result for each entity.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a bulk operation: the result for each entity.
 */
public class DataProviderBulkResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    private List<DataProviderResult> results = new ArrayList<DataProviderResult>();

    public DataProviderBulkResult(Status status) {
        super(status);
    }

    public void add(DataProviderResult result) {
        results.add(result);
    }

    public DataProviderResult[] getResult() {
        return results.toArray(new DataProviderResult[results.size()]);
    }
}
