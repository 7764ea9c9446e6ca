// Stand-in for the host platform's RelationSearchable: a relationship provider that searches relations.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * A relationship provider that searches relations.
 */
public interface RelationSearchable extends RelationshipProvider {


    /**
     * The order of the results.
     */
    public enum SortOrder {
        ASCENDING, DESCENDING
    }

    RelationshipNavigateResult search(SearchCriteria criteria, Set<String> attributes, long start, long end);
}
