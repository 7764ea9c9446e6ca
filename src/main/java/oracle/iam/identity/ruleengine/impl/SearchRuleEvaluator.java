package oracle.iam.identity.ruleengine.impl;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Evaluates a membership rule on the attribute values of one user, without a search: a
 * comparison reads the attribute that the rule's first argument names (the base value of a
 * multi-language one) and compares it with the second argument, text without regard to case;
 * AND, OR and NOT evaluate their nested rules.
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
            return compare(rule.getOperator(), value, second);
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static boolean compare(SearchCriteria.Operator operator, Object value, Object expected) {
        String text = value == null ? null : String.valueOf(value).toLowerCase();
        String wanted = expected == null ? null : String.valueOf(expected).toLowerCase();
        switch (operator) {
        case EQUAL:
            return text == null ? wanted == null : text.equals(wanted);
        case NOT_EQUAL:
            return text == null ? wanted != null : !text.equals(wanted);
        case BEGINS_WITH:
            return text != null && text.startsWith(wanted);
        case DOES_NOT_BEGIN_WITH:
            return text == null || !text.startsWith(wanted);
        case ENDS_WITH:
            return text != null && text.endsWith(wanted);
        case DOES_NOT_END_WITH:
            return text == null || !text.endsWith(wanted);
        case CONTAINS:
            return text != null && text.contains(wanted);
        case DOES_NOT_CONTAIN:
            return text == null || !text.contains(wanted);
        case IN:
        case NOT_IN:
            boolean in = false;
            for (Object candidate : expected instanceof Collection ? (Collection) expected : java.util.Collections.emptySet()) {
                in |= text != null && text.equalsIgnoreCase(String.valueOf(candidate));
            }
            return operator == SearchCriteria.Operator.IN ? in : !in;
        case GREATER_THAN:
        case GREATER_EQUAL:
        case LESS_THAN:
        case LESS_EQUAL:
            if (value == null || expected == null) {
                return false;
            }
            int order = value instanceof Number && expected instanceof Number
                ? Double.compare(((Number) value).doubleValue(), ((Number) expected).doubleValue())
                : value instanceof Date && expected instanceof Date ? ((Date) value).compareTo((Date) expected)
                : text.compareTo(wanted);
            return operator == SearchCriteria.Operator.GREATER_THAN ? order > 0
                : operator == SearchCriteria.Operator.GREATER_EQUAL ? order >= 0
                : operator == SearchCriteria.Operator.LESS_THAN ? order < 0 : order <= 0;
        default:
            return false;
        }
    }
}
