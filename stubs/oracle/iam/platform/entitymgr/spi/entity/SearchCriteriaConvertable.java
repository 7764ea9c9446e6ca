// Stand-in for the host platform's SearchCriteriaConvertable: a data provider that converts the values of search criteria to its own form.
package oracle.iam.platform.entitymgr.spi.entity;

import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * A data provider that turns a search rule into its own search filter.
 */
public interface SearchCriteriaConvertable extends DataProvider {

    String getSearchFilter(SearchRule rule);
}
