// Stand-in for the host platform's BulkCreateDeletable: a relationship provider that creates and deletes several relations in one go.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;
import java.util.List;

/**
 * A relationship provider that creates and deletes several relations in one go.
 */
public interface BulkCreateDeletable extends RelationshipProvider {

    RelationshipBulkResult createDelete(List<String> entity1AddList, List<String> entity2AddList,
            List<String> entity1DeleteList, List<String> entity2DeleteList, List<HashMap<String, Object>> attributesList);
}
