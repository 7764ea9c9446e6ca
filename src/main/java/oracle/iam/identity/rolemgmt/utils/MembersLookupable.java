package oracle.iam.identity.rolemgmt.utils;

import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Role capability of a data provider: searches the members of one role with paging, sorting and a
 * choice of direct, indirect or unassigned membership.
 */
public interface MembersLookupable {

    /**
     * start and end page the members found, and memberShip picks direct members, inherited ones or
     * both. With isUnassigned the search turns to users who are not members.
     */
    public DataProviderSearchResult searchMembers(String roleKey, SearchCriteria criteria, Set<String> userRetAttrs,
            long start, long end, String sortAttrName, SortOrder order, Map<String, AttributeDefinition> userAttrDef,
            MemberShipType memberShip, boolean isUnassigned);

    /**
     * This is the reverse of searchMembers: it finds the roles of one user, with the same paging,
     * sort and membership choice.
     */
    public DataProviderSearchResult searchUserMemberships(String userKey, SearchCriteria criteria, Set<String> roleRetAttrs,
            long start, long end, String sortAttrName, SortOrder order, MemberShipType memberShip, boolean isUnassigned);

    public enum SortOrder {
        ASCENDING,
        DESCENDING;
    }

    /**
     * Chooses whether members are the direct ones, those through child roles, or both.
     */
    public enum MemberShipType {
        DIRECT,
        INDIRECT,
        DIRECT_AND_INDIRECT;
    }
}
