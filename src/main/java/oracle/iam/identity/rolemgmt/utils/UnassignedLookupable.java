package oracle.iam.identity.rolemgmt.utils;

import java.util.HashMap;
import java.util.Set;

import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;

/**
 * Role capability of a data provider: searches the users that do not hold one role, with paging
 * and sorting.
 */
public interface UnassignedLookupable {

    public DataProviderSearchResult searchUnassignedMembers(String roleKey, Set<String> attrs, long start, long end,
            String sortAttrName, SortOrder order, HashMap<String, Object> controls);

    /**
     * A separate type from RuleBasedLookupable.SortOrder; a value of one cannot be passed as the
     * other.
     */
    public enum SortOrder {
        ASCENDING,
        DESCENDING;
    }
}
