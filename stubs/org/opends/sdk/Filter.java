// Stand-in for org.opends.sdk.Filter, from the directory SDK (no registry serves it).
package org.opends.sdk;

/** A directory search filter, such as "(objectClass=person)". */
public class Filter {

    private final String text;

    private Filter(String text) {
        this.text = text;
    }

    public static Filter valueOf(String text) {
        String filter = text.trim();
        if (!filter.startsWith("(")) {
            filter = "(" + filter + ")";
        }
        return new Filter(filter);
    }

    public String toString() {
        return text;
    }
}
