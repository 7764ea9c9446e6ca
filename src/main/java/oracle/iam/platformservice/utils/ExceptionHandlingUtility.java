package oracle.iam.platformservice.utils;

import java.text.MessageFormat;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Turns an exception into the message shown to a user: the exception's message, taken as a key of
 * a resource bundle when one is named, with the arguments put in its place holders.
 */
public final class ExceptionHandlingUtility {

    private ExceptionHandlingUtility() {
    }

    /**
     * The exception's message as a key of the named bundle, formatted with the arguments; the
     * message itself when the bundle or the key is missing.
     */
    public static String getMessage(Exception e, String resourceBundleName, Object[] arguments) {
        // A null message skips the bundle lookup, and format then returns null.
        String text = e.getMessage();
        try {
            if (text != null) {
                // resourceBundleName must not be null here: getBundle throws NullPointerException
                // for a null name, and only MissingResourceException is caught.
                text = ResourceBundle.getBundle(resourceBundleName).getString(text);
            }
        } catch (MissingResourceException mre) {
            // the message stands as it is
        }
        return format(text, arguments);
    }

    /**
     * The exception's message as a key of the first of the named bundles that holds it, formatted
     * with the arguments; the message itself when none holds it.
     */
    public static String getMessage(List<String> resourceBundleNames, Exception e, Object[] arguments) {
        if (resourceBundleNames != null && e.getMessage() != null) {
            for (String name : resourceBundleNames) {
                try {
                    // Bundles are tried in list order and the first that holds the key wins. A
                    // missing bundle and a missing key both throw MissingResourceException, so
                    // both lead on to the next name.
                    return format(ResourceBundle.getBundle(name).getString(e.getMessage()), arguments);
                } catch (MissingResourceException mre) {
                    // try the next bundle
                }
            }
        }
        // Reached when the list is null, the message is null, or no bundle holds the key.
        return format(e.getMessage(), arguments);
    }

    /**
     * The exception's message formatted with the arguments.
     */
    public static String getMessage(Exception e, Object[] arguments) {
        return format(e.getMessage(), arguments);
    }

    private static String format(String text, Object[] arguments) {
        // Without arguments the text is returned as it is, so quotes and braces stay unchanged.
        // With arguments, MessageFormat fills the place holders and treats a single quote as an
        // escape. For example, "Value {0} of {1}" with {"a","b"} gives "Value a of b", but "can't
        // {0}" with {"x"} gives "cant {0}".
        if (text == null || arguments == null || arguments.length == 0) {
            return text;
        }
        return MessageFormat.format(text, arguments);
    }
}
