package oracle.iam.identity.ruleengine.impl;

import java.util.Collection;
import java.util.Map;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Evaluates a membership rule on the attribute values of one user, without a search: a
 * comparison reads the attribute that the rule's first argument names (the base value of a
 * multi-language one) and compares it with the second argument as the platform's search does
 * (see compare); AND, OR and NOT evaluate their nested rules.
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
            // Short-circuits: the second rule is not evaluated when the first already decides.
            return evaluateSearchRule((SearchCriteria) first, attributes)
                && evaluateSearchRule((SearchCriteria) second, attributes);
        case OR:
        // On one user a UNION_ALL holds the user when either side does, so it evaluates like OR.
        case UNION_ALL:
            return evaluateSearchRule((SearchCriteria) first, attributes)
                || evaluateSearchRule((SearchCriteria) second, attributes);
        case NOT:
            // The nested rule may sit in either argument; the first is used when it is a
            // SearchCriteria.
            return !evaluateSearchRule((SearchCriteria) (first instanceof SearchCriteria ? first : second), attributes);
        default:
            // A missing attribute gives null, which fails every comparison except a null EQUAL and
            // the negated ones.
            Object value = attributes.get(String.valueOf(first));
            // Of a multi-language value only the base text is compared; its translations are
            // ignored.
            if (value instanceof Map && ((Map) value).containsKey("base")) {
                value = ((Map) value).get("base");
            }
            return compare(rule.getOperator(), value, second);
        }
    }

    /**
     * Compares an attribute's value with the expected value of a comparison, as the platform's
     * search does. Text compares without regard to case; in an EQUAL, BEGINS_WITH, ENDS_WITH or
     * CONTAINS comparison (and their negations) '*' stands for any text, as the host's SQL turns
     * it into a LIKE pattern's '%'.
     */
    public static boolean compare(SearchCriteria.Operator operator, Object value, Object expected) {
        // Both sides are lower-cased, so "ABC" equals "abc".
        String text = value == null ? null : String.valueOf(value).toLowerCase();
        String wanted = expected == null ? null : String.valueOf(expected).toLowerCase();
        switch (operator) {
        case EQUAL:
            if (wanted != null && wanted.contains("*")) {
                // '*' stands for any text, as in a search for all ("usr_key" equal to '*')
                return like(text, "", wanted, "");
            }
            // A null value equals only a null expected value.
            return text == null ? wanted == null : text.equals(wanted);
        case NOT_EQUAL:
            if (wanted != null && wanted.contains("*")) {
                return !like(text, "", wanted, "");
            }
            return text == null ? wanted != null : !text.equals(wanted);
        case BEGINS_WITH:
            return like(text, "", wanted, ".*");
        case DOES_NOT_BEGIN_WITH:
            return !like(text, "", wanted, ".*");
        case ENDS_WITH:
            return like(text, ".*", wanted, "");
        case DOES_NOT_END_WITH:
            return !like(text, ".*", wanted, "");
        case CONTAINS:
            return like(text, ".*", wanted, ".*");
        case DOES_NOT_CONTAIN:
            return !like(text, ".*", wanted, ".*");
        case IN:
        case IN_HIERARCHY:
        case TABLE_OF_NUMBER:
            return in(value, expected);
        case NOT_IN:
            return !in(value, expected);
        case GREATER_THAN:
            // A null value is never greater or less than anything, so all four ordering tests are
            // false on it.
            return value != null && order(value, expected) > 0;
        case GREATER_EQUAL:
            return value != null && order(value, expected) >= 0;
        case LESS_THAN:
            return value != null && order(value, expected) < 0;
        case LESS_EQUAL:
            return value != null && order(value, expected) <= 0;
        default:
            // Any other operator throws rather than evaluating to false.
            throw new UnsupportedOperationException("Operator " + operator + " is not supported by the entity store");
        }
    }

    /** Whether the text is the wanted value between the given patterns, '*' standing for any text. */
    private static boolean like(String text, String before, String wanted, String after) {
        // The wanted text is quoted, and each '*' closes the quote, adds ".*" and reopens it. For
        // example CONTAINS "a*b" gives "(?s).*\Qa\E.*\Qb\E.*", which matches "xaYYbz". (?s) lets
        // '.' span line breaks. A null text never matches, so the negated operators hold on null.
        return text != null && text.matches("(?s)" + before + ("\\Q" + wanted + "\\E").replace("*", "\\E.*\\Q") + after);
    }

    private static boolean in(Object value, Object expected) {
        // An expected value that is not a collection matches nothing, so NOT_IN is then true.
        // Candidates match on text with case ignored, so 5 matches "5".
        if (value == null || !(expected instanceof Collection)) {
            return false;
        }
        for (Object candidate : (Collection<?>) expected) {
            if (candidate != null && String.valueOf(candidate).equalsIgnoreCase(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int order(Object value, Object expected) {
        if (value instanceof Number && expected instanceof Number) {
            // Numbers compare as doubles, so Integer 5 and Long 5 are equal.
            return Double.compare(((Number) value).doubleValue(), ((Number) expected).doubleValue());
        }
        // Natural order only when the expected value is of the value's own class, such as two
        // Dates.
        if (value instanceof Comparable && expected != null && value.getClass().isInstance(expected)) {
            return ((Comparable) value).compareTo(expected);
        }
        // Otherwise compares text with case ignored, so "10" is less than "9".
        return String.valueOf(value).compareToIgnoreCase(String.valueOf(expected));
    }
}
