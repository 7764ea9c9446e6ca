// Stand-in for the host platform's search: evaluates search criteria on the attribute values of an entity.
package oracle.iam.platform.entitymgr.impl;

import java.util.Map;

import oracle.iam.identity.ruleengine.impl.SearchRuleEvaluator;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Evaluates search criteria on the attribute values of an entity: a comparison reads the
 * attribute that the first argument names and compares it with the second argument; AND, OR,
 * NOT and UNION_ALL evaluate their nested criteria; a comparison is SearchRuleEvaluator.compare.
 */
public class SearchCriteriaEvaluator {

    public static boolean matches(SearchCriteria criteria, Map<String, Object> attributes) {
        if (criteria == null) {
            return true;
        }
        Object first = criteria.getFirstArgument();
        Object second = criteria.getSecondArgument();
        switch (criteria.getOperator()) {
        case AND:
            return matches((SearchCriteria) first, attributes) && matches((SearchCriteria) second, attributes);
        case OR:
        case UNION_ALL:
            return matches((SearchCriteria) first, attributes) || matches((SearchCriteria) second, attributes);
        case NOT:
            return !matches((SearchCriteria) (first instanceof SearchCriteria ? first : second), attributes);
        default:
            return SearchRuleEvaluator.compare(criteria.getOperator(), attributes.get(String.valueOf(first)), second);
        }
    }
}
