package oracle.iam.identity.ruleengine.impl;

import java.util.Map;

import oracle.iam.platform.entitymgr.impl.SearchCriteriaEvaluator;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Evaluates a membership rule on the attribute values of one user, without a search: a
 * comparison reads the attribute that the rule's first argument names (the base value of a
 * multi-language one) and compares it with the second argument as the platform's search does
 * (text without regard to case, '*' in an EQUAL value standing for any text); AND, OR and NOT
 * evaluate their nested rules.
 */
public final class SearchRuleEvaluator {

    private SearchRuleEvaluator() {
    }

    @SuppressWarnings("rawtypes")
    public static boolean evaluateSearchRule(SearchCriteria rule, Map attributes) {
        Object first = rule.getFirstArgument();
        Object second = rule.getSecondArgument();
        switch (rule.getOperator()) {
        case AND:
            return evaluateSearchRule((SearchCriteria) first, attributes)
                && evaluateSearchRule((SearchCriteria) second, attributes);
        case OR:
        case UNION_ALL:
            return evaluateSearchRule((SearchCriteria) first, attributes)
                || evaluateSearchRule((SearchCriteria) second, attributes);
        case NOT:
            return !evaluateSearchRule((SearchCriteria) (first instanceof SearchCriteria ? first : second), attributes);
        default:
            Object value = attributes.get(String.valueOf(first));
            if (value instanceof Map && ((Map) value).containsKey("base")) {
                value = ((Map) value).get("base");
            }
            return SearchCriteriaEvaluator.compare(rule.getOperator(), value, second);
        }
    }
}
