// Stand-in for the host platform's BulkCreatable: a relationship provider that creates several relations at once.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;
import java.util.List;

/**
 * A relationship provider that creates several relations at once.
 */
public interface BulkCreatable extends RelationshipProvider {

    RelationshipBulkResult create(List<String> entity1List, List<String> entity2List,
            List<HashMap<String, Object>> attributesList);
}
