package oracle.iam.identity.utils;

import java.util.List;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.opends.sdk.Filter;
import org.opends.sdk.FilterVisitor;

/**
 * Turns a directory search filter into search criteria of the entity manager: and, or and not
 * filters become criteria joined by AND, OR and NOT, comparisons become criteria on the attribute.
 * R is the criteria type, P the entity type that the filter searches.
 */
public class FilterToSearchCriteria<R, P> implements FilterVisitor<R, P> {

    /**
     * Unchecked: the result is always a SearchCriteria, so R must be SearchCriteria or a supertype
     * of it, or the caller's use of the result fails with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private R criteria(Object first, Object second, SearchCriteria.Operator operator) {
        return (R) new SearchCriteria(first, second, operator);
    }

    private R join(P p, List<Filter> subFilters, SearchCriteria.Operator operator) {
        // Left-nested: (a, b, c) becomes ((a op b) op c); a single sub-filter is returned as it
        // is, and an empty list gives null.
        R result = null;
        for (Filter subFilter : subFilters) {
            R next = subFilter.accept(this, p);
            result = result == null ? next : criteria(result, next, operator);
        }
        return result;
    }

    public R visitAndFilter(P p, List<Filter> subFilters) {
        return join(p, subFilters, SearchCriteria.Operator.AND);
    }

    public R visitOrFilter(P p, List<Filter> subFilters) {
        return join(p, subFilters, SearchCriteria.Operator.OR);
    }

    public R visitNotFilter(P p, Filter subFilter) {
        // NOT takes one operand, so the second one is null.
        return criteria(subFilter.accept(this, p), null, SearchCriteria.Operator.NOT);
    }

    public R visitEqualityMatchFilter(P p, String attributeDescription, String assertionValue) {
        return criteria(attributeDescription, assertionValue, SearchCriteria.Operator.EQUAL);
    }

    public R visitGreaterOrEqualFilter(P p, String attributeDescription, String assertionValue) {
        return criteria(attributeDescription, assertionValue, SearchCriteria.Operator.GREATER_EQUAL);
    }

    public R visitLessOrEqualFilter(P p, String attributeDescription, String assertionValue) {
        return criteria(attributeDescription, assertionValue, SearchCriteria.Operator.LESS_EQUAL);
    }

    /** An attribute that is present is one that is not empty. */
    public R visitPresentFilter(P p, String attributeDescription) {
        // Presence is tested as "not equal to the empty string".
        return criteria(attributeDescription, "", SearchCriteria.Operator.NOT_EQUAL);
    }

    /** "a*" begins with a, "*a" ends with a, any other substring filter contains its longest part. */
    public R visitSubstringsFilter(P p, String attributeDescription, String initialSubstring, List<String> anySubstrings,
                                   String finalSubstring) {
        // Only an initial part, as in "a*".
        if (initialSubstring != null && finalSubstring == null && anySubstrings.isEmpty()) {
            return criteria(attributeDescription, initialSubstring, SearchCriteria.Operator.BEGINS_WITH);
        }
        // Only a final part, as in "*a".
        if (initialSubstring == null && finalSubstring != null && anySubstrings.isEmpty()) {
            return criteria(attributeDescription, finalSubstring, SearchCriteria.Operator.ENDS_WITH);
        }
        // Mixed patterns keep only the longest part, so the criteria can match more than the
        // filter does: "ab*c*d" gives CONTAINS "ab", "*a*" gives CONTAINS "a", and "*" alone gives
        // CONTAINS "". On a tie the earlier part wins, since only a strictly longer part replaces
        // it.
        String longest = initialSubstring == null ? "" : initialSubstring;
        for (String part : anySubstrings) {
            longest = part.length() > longest.length() ? part : longest;
        }
        if (finalSubstring != null && finalSubstring.length() > longest.length()) {
            longest = finalSubstring;
        }
        return criteria(attributeDescription, longest, SearchCriteria.Operator.CONTAINS);
    }
}
