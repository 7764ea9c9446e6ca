// Stand-in for org.opends.sdk.Filter, from the directory SDK (no registry serves it).
package org.opends.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A directory search filter, such as "(objectClass=person)". */
public class Filter {

    private final String text;

    private Filter(String text) {
        this.text = text;
    }

    /**
     * Text that is not a valid filter is accepted here without any check, unlike the SDK, which
     * throws LocalizedIllegalArgumentException.
     */
    public static Filter valueOf(String text) {
        String filter = text.trim();
        if (!filter.startsWith("(")) {
            filter = "(" + filter + ")";
        }
        return new Filter(filter);
    }

    /** Hands the parts of the filter to the visitor: and, or and not filters with their sub-filters, and the comparisons. */
    public <R, P> R accept(FilterVisitor<R, P> visitor, P p) {
        String body = text.substring(1, text.length() - 1).trim();
        if (body.startsWith("&") || body.startsWith("|") || body.startsWith("!")) {
            List<Filter> subFilters = new ArrayList<Filter>();
            int depth = 0;
            int start = -1;
            for (int i = 1; i < body.length(); i++) {
                char c = body.charAt(i);
                if (c == '(' && depth++ == 0) {
                    start = i;
                } else if (c == ')' && --depth == 0) {
                    subFilters.add(new Filter(body.substring(start, i + 1)));
                }
            }
            if (body.startsWith("!")) {
                return visitor.visitNotFilter(p, subFilters.get(0));
            }
            return body.startsWith("&") ? visitor.visitAndFilter(p, subFilters) : visitor.visitOrFilter(p, subFilters);
        }
        int eq = body.indexOf('=');
        char before = eq > 0 ? body.charAt(eq - 1) : ' ';
        String value = body.substring(eq + 1);
        if (before == '>' || before == '<') {
            String attribute = body.substring(0, eq - 1).trim();
            return before == '>' ? visitor.visitGreaterOrEqualFilter(p, attribute, value)
                : visitor.visitLessOrEqualFilter(p, attribute, value);
        }
        // An approximate match (~=) goes to the equality visit in this stub, unlike the SDK, whose
        // visitor has a separate approximate-match visit.
        String attribute = body.substring(0, before == '~' ? eq - 1 : eq).trim();
        if ("*".equals(value)) {
            return visitor.visitPresentFilter(p, attribute);
        }
        if (value.indexOf('*') >= 0) {
            List<String> parts = new ArrayList<String>(Arrays.asList(value.split("\\*", -1)));
            String initial = parts.remove(0);
            String last = parts.remove(parts.size() - 1);
            return visitor.visitSubstringsFilter(p, attribute, initial.length() == 0 ? null : initial, parts,
                last.length() == 0 ? null : last);
        }
        return visitor.visitEqualityMatchFilter(p, attribute, value);
    }

    public String toString() {
        return text;
    }
}
