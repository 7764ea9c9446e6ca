// Stand-in for the host platform's BulkRelationResult: the result of a bulk relation operation: the relations that succeeded, failed or wait for approval.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The result of a bulk relation operation: the relations that succeeded, failed or wait for approval.
 */
public class BulkRelationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<RelationResult> successful = new ArrayList<RelationResult>();
    private List<RelationResult> failed = new ArrayList<RelationResult>();
    private List<RelationResult> pending = new ArrayList<RelationResult>();

    public void addSuccess(String entity1ID, String entity2ID, Map<String, Object> attrs) {
        successful.add(new RelationResult(entity1ID, entity2ID, attrs, null));
    }

    public void addFailed(String entity1ID, String entity2ID, Map<String, Object> attrs, Throwable reason) {
        failed.add(new RelationResult(entity1ID, entity2ID, attrs, reason));
    }

    public List<RelationResult> getSuccessful() {
        return successful;
    }

    public List<RelationResult> getFailed() {
        return failed;
    }

    public List<RelationResult> getPending() {
        return pending;
    }
}
