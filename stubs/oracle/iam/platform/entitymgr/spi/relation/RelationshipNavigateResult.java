// Stand-in for the host platform's RelationshipNavigateResult: the result of navigating relations: the keys of the related entities, the data of each relation and of each related entity.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;
import java.util.List;

/**
 * The result of navigating relations: the keys of the related entities, the data of each relation and of each related entity.
 */
public class RelationshipNavigateResult extends ProviderResult {

    private static final long serialVersionUID = 1L;

    private List<String> relationList;
    private HashMap<String, HashMap<String, Object>> relationData;
    private HashMap<String, HashMap<String, Object>> entityData;

    public RelationshipNavigateResult(Status status, List<String> relationList,
            HashMap<String, HashMap<String, Object>> relationData, HashMap<String, HashMap<String, Object>> entityData) {
        this(status, relationList, relationData, entityData, null);
    }

    public RelationshipNavigateResult(Status status, List<String> relationList,
            HashMap<String, HashMap<String, Object>> relationData, HashMap<String, HashMap<String, Object>> entityData,
            Throwable reason) {
        super(status, reason);
        this.relationList = relationList;
        this.relationData = relationData;
        this.entityData = entityData;
    }

    public List<String> getRelationList() {
        return relationList;
    }

    public HashMap<String, HashMap<String, Object>> getRelationData() {
        return relationData;
    }

    public HashMap<String, HashMap<String, Object>> getEntityData() {
        return entityData;
    }
}
