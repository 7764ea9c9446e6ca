// Stand-in for the host platform's BulkRemovable: a relationship provider that removes several relations at once.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Date;
import java.util.List;

/**
 * A relationship provider that removes several relations at once.
 */
public interface BulkRemovable extends RelationshipProvider {

    RelationshipBulkResult remove(List<String> entity1List, List<String> entity2List, List<Date> timestamps);
}
