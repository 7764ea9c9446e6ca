// Stand-in for oracle.i18n.text.OraPersonNameFormat, from the globalization library (no registry serves it).
package oracle.i18n.text;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Writes a person's name as one line for a locale: the family name first for Chinese, Japanese
 * and Korean, else given, middle and family name; empty parts are left out.
 */
public class OraPersonNameFormat {

    private static final List<String> FAMILY_FIRST = Arrays.asList("zh", "ja", "ko");

    private final Locale locale;

    private OraPersonNameFormat(Locale locale) {
        this.locale = locale;
    }

    /**
     * The style is ignored here; the globalization library formats by it.
     */
    public static OraPersonNameFormat getInstance(int style, Locale locale) {
        return new OraPersonNameFormat(locale);
    }

    public String format(OraPersonName name) {
        Integer[] order = FAMILY_FIRST.contains(locale.getLanguage()) ? new Integer[] { 3, 2, 4 } : new Integer[] { 2, 4, 3 };
        StringBuilder text = new StringBuilder();
        for (Integer field : order) {
            String part = name.fields.get(field);
            if (part != null && part.trim().length() > 0) {
                text.append(text.length() == 0 ? "" : " ").append(part.trim());
            }
        }
        return text.toString();
    }
}
