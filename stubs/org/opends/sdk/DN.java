// Stand-in for org.opends.sdk.DN, from the directory SDK (no registry serves it).
package org.opends.sdk;

import java.util.ArrayList;
import java.util.List;

/** A directory name, such as "cn=Users,dc=example,dc=com", as its relative names from the leaf up. */
public class DN {

    private final String text;

    private final List<String> names;

    private DN(String text, List<String> names) {
        this.text = text;
        this.names = names;
    }

    /** Parses a name; commas and equal signs escaped with a backslash stay in the value. */
    public static DN valueOf(String text) {
        List<String> names = new ArrayList<String>();
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Escapes stay as written, so "\2C" and "\," differ here; the SDK decodes both to a
            // comma.
            if (c == '\\' && i + 1 < text.length()) {
                name.append(c).append(text.charAt(++i));
            } else if (c == ',') {
                names.add(normalize(name.toString(), text));
                name.setLength(0);
            } else {
                name.append(c);
            }
        }
        if (text.trim().length() > 0) {
            names.add(normalize(name.toString(), text));
        }
        return new DN(text, names);
    }

    private static String normalize(String name, String text) {
        int equals = name.indexOf('=');
        if (equals <= 0) {
            throw new LocalizedIllegalArgumentException("Not a valid directory name: " + text);
        }
        return name.substring(0, equals).trim().toLowerCase() + "=" + name.substring(equals + 1).trim().toLowerCase();
    }

    /** Whether this name is the one given or lies below it. */
    public boolean isSubordinateOrEqualTo(DN other) {
        int offset = names.size() - other.names.size();
        return offset >= 0 && names.subList(offset, names.size()).equals(other.names);
    }

    public String toString() {
        return text;
    }
}
