// Stand-in for the host platform's lookup query plug-in point (oracle.iam.platform.utils.lookup.plugin.CustomizableLookupQuery).
package oracle.iam.platform.utils.lookup.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.utils.lookup.vo.AbstractLookupQueryVO;
import oracle.iam.platform.utils.lookup.vo.DependentAttributeVO;
import oracle.iam.platform.utils.vo.Query;

/**
 * Builds and runs the queries of lookup fields whose values come from a query.
 */
public interface CustomizableLookupQuery {

    /** Where a dependent attribute ($SOURCE.ATTRIBUTE in a query) takes its value. */
    enum DependentAttributeSource {
        FORM_DATA, ORGANIZATION_DATA, REQUESTER_INFORMATION, RESOURCE_OBJECT_INFORMATION;

        /** The source of the name (in any case), or null. */
        public static DependentAttributeSource getSource(String name) {
            for (DependentAttributeSource s : values()) {
                if (s.name().equalsIgnoreCase(name)) {
                    return s;
                }
            }
            return null;
        }
    }

    Query prepareWhereClause(AbstractLookupQueryVO lookupQueryVO, ArrayList<String> attributeList,
                             ArrayList<String> attrValueList, ArrayList<String> comparatorList);

    Map<String, String> prepareTargetAttributes(AbstractLookupQueryVO lookupQueryVO);

    List<Map<String, Object>> getLookupResults(String sqlQuery);

    List<Map<String, Object>> getLookupResults(Query sqlQuery);

    Map<String, DependentAttributeVO> getDependentAttributes(AbstractLookupQueryVO lookupQueryVO);

    String replaceDependentAttributeValues(String sqlQuery, Map<String, DependentAttributeVO> dependentAttributeMap,
                                           Map<String, String> replaceValueMap);

    String getDependentAttributeRequestorInformation(String requestorUserKey, String dependentAttrName);

    String getDependentAttributeOrganizationData(String userKey, String dependentAttrName);

    String getDependentAttributeResourceObjectInformation(String objectKey, String dependentAttrName);
}
