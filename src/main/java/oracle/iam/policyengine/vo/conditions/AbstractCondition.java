/*
 * Wraps a Condition tree and decides whether it holds for a ValueObject. AND, OR and NOT nodes
 * recurse into their arguments, which are cast to SearchCriteria. Any other node looks up a String
 * first argument as a key of the value object, falls back to the literal when the key is absent,
 * and compares the result with the second argument. When output is requested, each matching leaf
 * path and its value go into the output map. prepopulateTokMap walks the same tree to collect leaf
 * paths into tokenizer maps, but evaluation does not read those maps.
 */
package oracle.iam.policyengine.vo.conditions;

import java.util.Collection;
import java.util.Map;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.vo.Condition;
import oracle.iam.policyengine.vo.ValueObject;

/**
 * Evaluates a condition of a rule on a value object. AND, OR and NOT join conditions; any other
 * operator compares the value at the path of the first argument with the second argument.
 */
public class AbstractCondition implements EvaluationCondition {

    private final Condition condition;

    /**
     * Null when built through the one-argument factory; it is only reported, never used in
     * evaluation.
     */
    private final String ruleName;

    protected AbstractCondition(Condition condition, String ruleName) {
        this.condition = condition;
        this.ruleName = ruleName;
    }

    public static AbstractCondition newCondition(Condition condition) {
        return new AbstractCondition(condition, null);
    }

    public static AbstractCondition newCondition(Condition condition, String ruleName) {
        return new AbstractCondition(condition, ruleName);
    }

    public String getRuleName() {
        return ruleName;
    }

    /** Puts the tokenized path of each compared argument of the condition into the given maps. */
    public void prepopulateTokMap(Map<String, StringTokenizerTS> tokMap, Map<String, String> tokPathMap) {
        prepopulate(condition, tokMap, tokPathMap);
    }

    /**
     * Literal arguments end the walk. For NOT the second argument is visited too, and a null there
     * fails the instanceof test and is skipped.
     */
    private static void prepopulate(Object arg, Map<String, StringTokenizerTS> tokMap, Map<String, String> tokPathMap) {
        if (!(arg instanceof SearchCriteria)) {
            return;
        }
        SearchCriteria criteria = (SearchCriteria) arg;
        if (isJoin(criteria.getOperator())) {
            prepopulate(criteria.getFirstArgument(), tokMap, tokPathMap);
            prepopulate(criteria.getSecondArgument(), tokMap, tokPathMap);
        } else if (criteria.getFirstArgument() instanceof String) {
            String path = (String) criteria.getFirstArgument();
            // Both maps are keyed by the raw path, so two leaves on "user.Role" leave one entry in
            // each map.
            tokMap.put(path, new StringTokenizerTS(path));
            tokPathMap.put(path, path);
        }
    }

    public boolean isTrue(ValueObject inputValues, Map output, boolean generateOutput, boolean stopOnFirstMatch) {
        // Passing null when generateOutput is false keeps the caller's map untouched, since
        // evaluate writes only to a non-null map.
        return evaluate(condition, inputValues, generateOutput ? output : null, stopOnFirstMatch);
    }

    private static boolean isJoin(SearchCriteria.Operator operator) {
        return operator == SearchCriteria.Operator.AND || operator == SearchCriteria.Operator.OR || operator == SearchCriteria.Operator.NOT;
    }

    private static boolean evaluate(SearchCriteria criteria, ValueObject values, Map output, boolean stopOnFirstMatch) {
        // A null node counts as false, so an AND missing an argument fails.
        if (criteria == null) {
            return false;
        }
        SearchCriteria.Operator operator = criteria.getOperator();
        if (operator == SearchCriteria.Operator.AND) {
            // Short-circuit: a false first side skips the second side, so the second side's
            // matches never reach output.
            return evaluate((SearchCriteria) criteria.getFirstArgument(), values, output, stopOnFirstMatch)
                    && evaluate((SearchCriteria) criteria.getSecondArgument(), values, output, stopOnFirstMatch);
        }
        if (operator == SearchCriteria.Operator.OR) {
            boolean first = evaluate((SearchCriteria) criteria.getFirstArgument(), values, output, stopOnFirstMatch);
            if (first && stopOnFirstMatch) {
                return true;
            }
            // The second side runs before first is tested, so without stopOnFirstMatch both sides
            // record output; with A and B both true, entries from both appear.
            return evaluate((SearchCriteria) criteria.getSecondArgument(), values, output, stopOnFirstMatch) || first;
        }
        if (operator == SearchCriteria.Operator.NOT) {
            // Output is null under NOT, so leaves inside a negation never add entries.
            return !evaluate((SearchCriteria) criteria.getFirstArgument(), values, null, stopOnFirstMatch);
        }
        Object left = criteria.getFirstArgument();
        // Example: a first argument "user.Role" with {"user.Role"="Admin"} compares "Admin"; with
        // the key absent it compares the string "user.Role" itself.
        Object actual = left instanceof String && values.containsKey((String) left) ? values.get((String) left) : left;
        boolean match = compare(actual, criteria.getSecondArgument(), operator);
        if (match && output != null && left instanceof String) {
            // The key is the path and the value is the resolved object, possibly a whole
            // collection; a later match on the same path overwrites it.
            output.put(left, actual);
        }
        return match;
    }

    private static boolean compare(Object actual, Object expected, SearchCriteria.Operator operator) {
        if (actual instanceof Collection) {
            // A negative operator must hold for every value of a multi-valued path, any other for
            // one of them.
            boolean negative = operator == SearchCriteria.Operator.NOT_EQUAL || operator == SearchCriteria.Operator.NOT_IN
                    || operator.name().startsWith("DOES_NOT");
            for (Object item : (Collection<?>) actual) {
                // Example: EQUAL "y" over ["x","y"] passes over "x" and returns true at "y";
                // NOT_EQUAL "x" over the same list returns false at "x".
                if (compare(item, expected, operator) != negative) {
                    return !negative;
                }
            }
            // Also reached for an empty collection: true for negative operators, false for the
            // rest.
            return negative;
        }
        String a = actual == null ? null : actual.toString();
        String e = expected == null ? null : expected.toString();
        switch (operator) {
        case EQUAL:
            // An expected "*" matches any non-null value, and a null actual matches only a null
            // expected.
            return a == null ? e == null : a.equalsIgnoreCase(e) || "*".equals(e);
        case NOT_EQUAL:
            return a == null ? e != null : !a.equalsIgnoreCase(e);
        case CONTAINS:
            // Positive text operators fail on any null and their DOES_NOT forms succeed on any
            // null, so each pair stays exact opposites.
            return a != null && e != null && a.toLowerCase().contains(e.toLowerCase());
        case DOES_NOT_CONTAIN:
            return a == null || e == null || !a.toLowerCase().contains(e.toLowerCase());
        case BEGINS_WITH:
            return a != null && e != null && a.toLowerCase().startsWith(e.toLowerCase());
        case DOES_NOT_BEGIN_WITH:
            return a == null || e == null || !a.toLowerCase().startsWith(e.toLowerCase());
        case ENDS_WITH:
            return a != null && e != null && a.toLowerCase().endsWith(e.toLowerCase());
        case DOES_NOT_END_WITH:
            return a == null || e == null || !a.toLowerCase().endsWith(e.toLowerCase());
        case GREATER_THAN:
        case GREATER_EQUAL:
        case LESS_THAN:
        case LESS_EQUAL:
            if (a == null || e == null) {
                return false;
            }
            int c;
            try {
                // Compares numerically when both sides parse, so "9" is less than "10"; otherwise
                // it falls back to case-sensitive string order, where "9" is greater than "10".
                c = Double.compare(Double.parseDouble(a), Double.parseDouble(e));
            } catch (NumberFormatException ex) {
                c = a.compareTo(e);
            }
            return operator == SearchCriteria.Operator.GREATER_THAN ? c > 0 : operator == SearchCriteria.Operator.GREATER_EQUAL ? c >= 0
                    : operator == SearchCriteria.Operator.LESS_THAN ? c < 0 : c <= 0;
        case IN:
            // Membership uses the original object, not its string form, so Integer 5 does not
            // match a list holding "5"; a null actual never matches.
            return expected instanceof Collection && a != null && ((Collection<?>) expected).contains(actual);
        case NOT_IN:
            return !(expected instanceof Collection) || !((Collection<?>) expected).contains(actual);
        default:
            return false;
        }
    }
}
