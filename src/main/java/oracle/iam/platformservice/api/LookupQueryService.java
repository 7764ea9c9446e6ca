/*
 * Declares the reads behind lookup queries, and each method names an attribute and an entity type.
 * getResults returns a list of String-to-Object maps, filtered by SearchCriteria and by dependent
 * attribute values.
 */
package oracle.iam.platformservice.api;

import java.util.List;
import java.util.Map;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The values of lookup queries.
 */
public interface LookupQueryService {

    Map<String, List<String>> getQueryElements(String attrName, String entityType);

    List<Map<String, Object>> getResults(String attrName, String entityType, List<SearchCriteria> queryValues, Map<String, Object> dependentAttrValues, Map<String, Object> controls);

    Map<String, Object> getDependantAttrValuesExceptFormData(String attrName, String entityType, Map<String, String> params);
}
