// Stand-in for the host platform's RelationResult: the result of a relation operation: the keys of the two entities, the relation attributes and the reason of a failure.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.Map;

/**
 * The result of a relation operation: the keys of the two entities, the relation attributes and the reason of a failure.
 */
public class RelationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entity1ID;
    private String entity2ID;
    private Map<String, Object> attrs;
    private Throwable reason;

    public RelationResult(String entity1ID, String entity2ID, Map<String, Object> attrs, Throwable reason) {
        this.entity1ID = entity1ID;
        this.entity2ID = entity2ID;
        this.attrs = attrs;
        this.reason = reason;
    }

    public String getEntity1ID() {
        return entity1ID;
    }

    public String getEntity2ID() {
        return entity2ID;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public Throwable getReason() {
        return reason;
    }
}
