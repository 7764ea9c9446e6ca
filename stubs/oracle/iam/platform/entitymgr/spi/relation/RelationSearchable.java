// Stand-in for the host platform's RelationSearchable: a relationship provider that searches relations.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that searches relations.
 */
public interface RelationSearchable extends RelationshipProvider {

    public enum SortOrder {
        ASCENDING, DESCENDING
    }
}
