// Stand-in for the host platform's NavigatableWithCriteria: a relationship provider that navigates with search criteria.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * A relationship provider that navigates with search criteria.
 */
public interface NavigatableWithCriteria extends Navigatable {

    /**
     * Which memberships a navigation returns.
     */
    public enum MemberShipType {
        DIRECT, INDIRECT, DIRECT_AND_INDIRECT, UNASSIGNED
    }

    RelationshipNavigateResult navigateWithCriteria(String entity, EntityType type, Set<String> attributes, int depth,
            long start, long end, String sortAttribute, SortOrder order, MemberShipType membershipType,
            SearchCriteria criteria);
}
