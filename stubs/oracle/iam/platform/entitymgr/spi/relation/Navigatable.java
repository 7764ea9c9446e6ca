// Stand-in for the host platform's Navigatable: a relationship provider that navigates from an entity to its related entities.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Set;

/**
 * A relationship provider that navigates from an entity to its related entities.
 */
public interface Navigatable extends RelationshipProvider {

    /**
     * The order of the results.
     */
    public enum SortOrder {
        ASCENDING, DESCENDING
    }

    /**
     * The side of the relation the entity is on.
     */
    public enum EntityType {
        Entity1, Entity2
    }

    RelationshipNavigateResult navigate(String entity, EntityType type, Set<String> attributes, int depth, long start,
            long end, String sortAttribute, SortOrder order);
}
