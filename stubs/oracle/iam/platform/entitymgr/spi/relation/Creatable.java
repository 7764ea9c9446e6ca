// Stand-in for the host platform's Creatable: a relationship provider that creates relations.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;

/**
 * A relationship provider that creates relations.
 */
public interface Creatable extends RelationshipProvider {

    RelationshipCreateResult create(String entity1, String entity2, HashMap<String, Object> attributes);
}
