// Stand-in for the host platform's Lookupable: a relationship provider that looks up a relation.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Set;

/**
 * A relationship provider that looks up a relation.
 */
public interface Lookupable extends RelationshipProvider {

    RelationshipLookupResult lookup(String entity1, String entity2, Set<String> attributes);
}
