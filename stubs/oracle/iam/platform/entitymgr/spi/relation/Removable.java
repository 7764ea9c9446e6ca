// Stand-in for the host platform's Removable: a relationship provider that removes relations.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Date;

/**
 * A relationship provider that removes relations.
 */
public interface Removable extends RelationshipProvider {

    RelationshipRemoveResult remove(String entity1, String entity2, Date timestamp);
}
