// Stand-in for org.opends.sdk.FilterVisitor, from the directory SDK (no registry serves it).
package org.opends.sdk;

import java.util.List;

/** Visits the parts of a directory search filter; P is a parameter handed through, R the result. */
public interface FilterVisitor<R, P> {

    /**
     * Lacks the SDK's approximate, extensible and unrecognized visits.
     */
    R visitAndFilter(P p, List<Filter> subFilters);

    R visitOrFilter(P p, List<Filter> subFilters);

    R visitNotFilter(P p, Filter subFilter);

    R visitEqualityMatchFilter(P p, String attributeDescription, String assertionValue);

    R visitGreaterOrEqualFilter(P p, String attributeDescription, String assertionValue);

    R visitLessOrEqualFilter(P p, String attributeDescription, String assertionValue);

    R visitPresentFilter(P p, String attributeDescription);

    R visitSubstringsFilter(P p, String attributeDescription, String initialSubstring, List<String> anySubstrings,
            String finalSubstring);
}
