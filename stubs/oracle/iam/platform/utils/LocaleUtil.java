// Stand-in for the host platform's locale utility (oracle.iam.platform.utils.LocaleUtil).
package oracle.iam.platform.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Locales of the platform, and multi-language values: maps from a locale code to the value
 * in that language, whose default entry is under the default locale's code.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static Locale[] getAvailableLocales() {
        return Locale.getAvailableLocales();
    }

    public static Set<String> getAvailableLocaleCodes() {
        Set<String> codes = new TreeSet<String>();
        for (Locale l : Locale.getAvailableLocales()) {
            if (l.toString().length() > 0) {
                codes.add(l.toString());
            }
        }
        return codes;
    }

    public static List<String> getAvailableLanguageCodes() {
        Set<String> codes = new TreeSet<String>();
        for (Locale l : Locale.getAvailableLocales()) {
            if (l.getLanguage().length() > 0) {
                codes.add(l.getLanguage());
            }
        }
        return new ArrayList<String>(codes);
    }

    /** The scripts that a value can be written in besides its language's own. */
    public static List<String> getMultiRepresentationCharSet() {
        Set<String> scripts = new TreeSet<String>();
        for (Locale l : Locale.getAvailableLocales()) {
            if (l.getScript().length() > 0) {
                scripts.add(l.getScript());
            }
        }
        return new ArrayList<String>(scripts);
    }

    public static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDefaultLocaleCode() {
        return Locale.getDefault().toString();
    }

    /** The locale of a locale code ("en_US"). */
    public static Locale getLocaleFromCode(String localeCode) {
        return Locale.forLanguageTag(localeCode.replace('_', '-'));
    }

    /** The locales of a comma-separated list of language tags ("en-US,fr"). */
    public static Locale[] getLocalesFromLangList(String langList) {
        List<Locale> locales = new ArrayList<Locale>();
        for (String tag : langList.split(",")) {
            if (tag.trim().length() > 0) {
                locales.add(Locale.forLanguageTag(tag.trim()));
            }
        }
        return locales.toArray(new Locale[0]);
    }

    /** A locale code with the language in lower and the country in upper case ("en_us" gives "en_US"). */
    public static String convertLocaleCodeCase(String localeCode) {
        String[] parts = localeCode.split("_", 2);
        return parts.length == 1 ? parts[0].toLowerCase() : parts[0].toLowerCase() + "_" + parts[1].toUpperCase();
    }

    /** The multi-language value of a value: a map stays as it is, another value becomes the default entry. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> populateWithDefault(Object value, String localeCode) {
        if (value == null) {
            return null;
        }
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(localeCode == null ? getDefaultLocaleCode() : localeCode, value);
        return map;
    }

    /** The string of a value, of the default entry where it is a multi-language value. */
    public static String getStringValue(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            Object v = map.get(getDefaultLocaleCode());
            if (v == null && !map.isEmpty()) {
                v = map.values().iterator().next();
            }
            return v == null ? null : v.toString();
        }
        return value == null ? null : value.toString();
    }
}
