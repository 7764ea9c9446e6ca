package oracle.iam.identity.utils;

import java.util.List;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Builds search criteria from lists of attributes, values and comparators, as the filters of the
 * user interface give them.
 */
public final class SearchCriteriaUtils {

    private SearchCriteriaUtils() {
    }

    /**
     * The criteria "attribute comparator value" for each position of the lists, joined by the
     * conjunction ("and" or "or"); null when the lists hold no attribute. A comparator is the name
     * of an operator in words ("equals", "not equals", "begins with", "contains", ...).
     */
    public static SearchCriteria toSearchCriteria(List<String> attributes, List<String> values,
                                                  List<String> comparators, String conjunction) {
        // The conjunction must name an operator, "and" giving AND; any other text makes valueOf
        // throw IllegalArgumentException, and null throws NullPointerException, even when there
        // are no attributes.
        SearchCriteria.Operator join = SearchCriteria.Operator.valueOf(conjunction.trim().toUpperCase());
        SearchCriteria criteria = null;
        // values and comparators must be at least as long as attributes. The criteria nest to the
        // left: ((a and b) and c).
        for (int i = 0; attributes != null && i < attributes.size(); i++) {
            SearchCriteria one = new SearchCriteria(attributes.get(i), values.get(i), toOperator(comparators.get(i)));
            criteria = criteria == null ? one : new SearchCriteria(criteria, one, join);
        }
        return criteria;
    }

    private static SearchCriteria.Operator toOperator(String comparator) {
        // Case is ignored and spaces become underscores: "begins with" gives BEGINS_WITH.
        String name = comparator.trim().toUpperCase().replace(' ', '_');
        // The operators are EQUAL and NOT_EQUAL, so the trailing S goes: "not equals" gives
        // NOT_EQUALS, then NOT_EQUAL.
        if (name.endsWith("EQUALS")) {
            name = name.substring(0, name.length() - 1);
        }
        return SearchCriteria.Operator.valueOf(name);
    }
}
