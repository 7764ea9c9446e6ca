// Stand-in for the host platform's Searchable: a data provider that searches its entities.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * A data provider that searches its entities.
 */
public interface Searchable extends DataProvider {

    /**
     * The order of the results.
     */
    public enum SortOrder {
        ASCENDING, DESCENDING
    }

    DataProviderSearchResult search(SearchCriteria criteria, Set<String> attributes, long start, long end,
            String sortAttribute, SortOrder order, HashMap<String, Object> controls);
}
