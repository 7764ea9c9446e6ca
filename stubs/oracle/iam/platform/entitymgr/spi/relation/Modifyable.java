// Stand-in for the host platform's Modifyable: a relationship provider that modifies relations.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Date;
import java.util.HashMap;

/**
 * A relationship provider that modifies relations.
 */
public interface Modifyable extends RelationshipProvider {

    RelationshipModifyResult modify(String entity1, String entity2, HashMap<String, Object> attributes, Date timestamp);
}
