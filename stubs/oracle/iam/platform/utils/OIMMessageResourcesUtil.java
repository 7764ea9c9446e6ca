// Stand-in for the host platform's message resources (oracle.iam.platform.utils.OIMMessageResourcesUtil).
package oracle.iam.platform.utils;

import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * The messages that a deployment adds: the properties bundle customResources on the class path.
 */
public final class OIMMessageResourcesUtil {

    private OIMMessageResourcesUtil() {
    }

    /** The custom bundle of the locale; MissingResourceException when there is none. */
    public static PropertyResourceBundle getCustomResources(Locale locale) {
        return (PropertyResourceBundle) ResourceBundle.getBundle("customResources", locale);
    }
}
