// Stand-in for the host platform's RelationshipBulkResult: the result of a bulk relation operation: the result for each relation.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a bulk relation operation: the result for each relation.
 */
public class RelationshipBulkResult extends ProviderResult {

    private static final long serialVersionUID = 1L;

    private List<ProviderResult> results = new ArrayList<ProviderResult>();

    public RelationshipBulkResult(Status status) {
        super(status);
    }

    public void addResult(ProviderResult result) {
        results.add(result);
    }

    public List<ProviderResult> getResults() {
        return results;
    }
}
