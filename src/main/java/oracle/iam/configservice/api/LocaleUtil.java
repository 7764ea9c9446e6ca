package oracle.iam.configservice.api;

/**
 * Locale helpers of the configuration service for attribute values that may hold a value per
 * language.
 */
public class LocaleUtil {

    /** The string of a value, of the default locale's entry where it holds a value per language. */
    public static String getStringValue(Object value) {
        // Delegates to the platform helper, so both classes return the same string for any value.
        return oracle.iam.platform.utils.LocaleUtil.getStringValue(value);
    }
}
