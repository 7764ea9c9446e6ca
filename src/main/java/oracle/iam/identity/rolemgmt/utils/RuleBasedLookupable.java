package oracle.iam.identity.rolemgmt.utils;

import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Role capability of a data provider: searches the members of one role that were granted it
 * directly, or through its membership rule, with paging and sorting.
 */
public interface RuleBasedLookupable {

    /**
     * criteria narrows the members, attrs names the attributes returned, start and end bound the
     * page.
     */
    public DataProviderSearchResult searchDirectRoleMembers(String roleKey, SearchCriteria criteria, Set<String> attrs,
            long start, long end, String sortAttrName, SortOrder order, Map<String, AttributeDefinition> userAttrDef);

    /**
     * Takes the same arguments as searchDirectRoleMembers, for members holding the role through
     * its rule.
     */
    public DataProviderSearchResult searchDynamicMembers(String roleKey, SearchCriteria criteria, Set<String> attrs,
            long start, long end, String sortAttrName, SortOrder order, Map<String, AttributeDefinition> userAttrDef);

    public enum SortOrder {
        ASCENDING,
        DESCENDING;
    }
}
