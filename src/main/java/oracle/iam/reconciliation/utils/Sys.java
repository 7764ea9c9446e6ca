package oracle.iam.reconciliation.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.LocaleUtil;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.exception.ConfigException;

/**
 * What reconciliation needs of the system: its properties, cache, locales and date format, the
 * logged-in user, and objects made from class names.
 */
public final class Sys {

    /** The cache category of reconciliation's entries. */
    public static final String CACHE_CATEGORY = "Reconciliation";

    private Sys() {
    }

    /** The value of the system property; null when it is not set or can't be read. */
    public static String getProperty(String keyword) {
        try {
            SystemProperty property = Platform.getService(SystemConfigurationService.class).getSystemProperty(keyword);
            return property == null ? null : property.getPtyValue();
        } catch (Exception e) {
            return null;
        }
    }

    /** A new instance of the class named, which must be of the type given. */
    public static <T> T getObject(Class<T> type, String className) {
        try {
            // The class needs a public no-argument constructor; a missing class, a failed
            // constructor or a wrong type all become a ConfigException.
            return type.cast(Class.forName(className).newInstance());
        } catch (Exception e) {
            throw new ConfigException("Cannot create " + className, e);
        }
    }

    public static Object getFromCache(String key) {
        return Cache.getInstance().getFromCache(key);
    }

    public static void putInCache(String key, Object value) {
        // Every entry is put under CACHE_CATEGORY, but removeFromCache flushes by key alone.
        Cache.getInstance().putInCache(key, value, CACHE_CATEGORY);
    }

    public static void removeFromCache(String key) {
        Cache.getInstance().flushEntry(key);
    }

    public static DocumentBuilder getDocumentBuilder(DocumentBuilderFactory factory) {
        try {
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // Rethrown as an unchecked ConfigException, so callers need not declare the parser's
            // checked exception.
            throw new ConfigException(e);
        }
    }

    /** Whether the changes that the profile's events make to accounts are audited. */
    public static boolean doAccountAudit(Profile profile) {
        // A null profile counts as not audited.
        return profile != null && profile.isAuditEnabled();
    }

    /** The server's locale. */
    public static Locale getDefaultLocale() {
        return LocaleUtil.getLocaleFromCode(LocaleUtil.getDefaultLocaleCode());
    }

    /** The locale of the server's language: the one a multi-language value is kept under in the main table. */
    public static Locale getDefaultLanguage() {
        // Language only, with no country: from language "en" this gives a locale without a region,
        // unlike getDefaultLocale.
        return new Locale(LocaleUtil.getDefaultLanguage());
    }

    /** The codes of the locales that values may be given in. */
    public static Set<String> getAllAvailableLocales() {
        return LocaleUtil.getAvailableLocaleCodes();
    }

    /** The code among those given that the locale code stands for ("en-us" for "en_US"); the code itself when none does. */
    public static String getOIMLocaleCode(String locale, Set<String> allLocales) {
        // Example: "en-us" becomes "en_us", which matches the code "en_US" because case is
        // ignored.
        String normal = locale.replace('-', '_');
        for (String code : allLocales) {
            if (code.equalsIgnoreCase(normal)) {
                return code;
            }
        }
        // With no match, the input comes back unchanged, hyphens kept.
        return locale;
    }

    /** The pattern of the server's date and time format. */
    public static String getDateFormat() {
        // Short date and long time in the server's locale; null when the format has no pattern to
        // give.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, getDefaultLocale());
        return format instanceof SimpleDateFormat ? ((SimpleDateFormat)format).toPattern() : null;
    }

    /** The key of the logged-in user; null when no one is. */
    public static Long getLoggedInUserId() {
        Object key = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        // The key is read through toString, so any stored type works; a non-numeric value throws
        // NumberFormatException.
        return key == null ? null : Long.valueOf(key.toString());
    }
}
