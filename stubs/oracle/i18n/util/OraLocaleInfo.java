// Stand-in for oracle.i18n.util.OraLocaleInfo, from the globalization library (no registry serves it).
package oracle.i18n.util;

import java.util.Locale;

/** Locale helpers. */
public class OraLocaleInfo {

    /** The locale of a code such as "en_US" or "en-US". */
    public static Locale getLocaleFromString(String code) {
        return Locale.forLanguageTag(code.trim().replace('_', '-'));
    }
}
