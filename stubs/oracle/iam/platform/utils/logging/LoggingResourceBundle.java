// Stand-in for the host platform's logging message bundle (oracle.iam.platform.utils.logging.LoggingResourceBundle).
package oracle.iam.platform.utils.logging;

import java.util.Locale;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.SuperResourceBundle;

/**
 * Base of the packages' LRB bundles; like its parent it gives back the key and its arguments.
 */
public class LoggingResourceBundle extends SuperResourceBundle {

    /** The bundle that an LRB class shares as its DEFAULT. */
    public static SuperResourceBundle getDefault() {
        return new LoggingResourceBundle();
    }

    /** The message of the key in the server's locale: the key and its arguments. */
    public static String getLocalizedStringByServerLocale(String key, Object[] args) {
        return getLocalizedStringByLocale(Locale.getDefault(), key, args);
    }

    /** The message of the key in the locale of the calling context: the key and its arguments. */
    public static String getLocalizedStringByContextLocale(String key, Object[] args) {
        return getLocalizedStringByLocale(ContextManager.getResolvedLocale(), key, args);
    }

    /** The message of the key in the locale: the key and its arguments. */
    public static String getLocalizedStringByLocale(Locale locale, String key, Object[] args) {
        return getDefault().getString(key, args);
    }
}
