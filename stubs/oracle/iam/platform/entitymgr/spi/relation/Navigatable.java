// Stand-in for the host platform's Navigatable: a relationship provider that navigates from an entity to its related entities.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that navigates from an entity to its related entities.
 */
public interface Navigatable extends RelationshipProvider {

    public enum SortOrder {
        ASCENDING, DESCENDING
    }

    public enum EntityType {
        Entity1, Entity2
    }
}
