// Stand-in for oracle.i18n.util.locale.LocaleUtil, from the globalization library (no registry serves it).
package oracle.i18n.util.locale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Locale helpers. */
public class LocaleUtil {

    /**
     * The locales of a language list such as "fr-CA,fr;q=0.8,en", most wanted first; a list that
     * can't be read gives none.
     */
    public static Locale[] getLocalesFromLangList(String languages) {
        List<Locale> locales = new ArrayList<Locale>();
        try {
            for (Locale.LanguageRange range : Locale.LanguageRange.parse(languages)) {
                locales.add(Locale.forLanguageTag(range.getRange()));
            }
        } catch (IllegalArgumentException e) {
            locales.clear();
        }
        return locales.toArray(new Locale[locales.size()]);
    }
}
