package oracle.iam.idmobj.utils;

import java.util.regex.Pattern;

/**
 * Helpers of the migration of identity management objects.
 */
public final class MigrationUtils {

    private MigrationUtils() {
    }

    /** A new instance of the named class, as the type asked for. */
    public static <T> T getObject(Class<T> type, String className) {
        try {
            // Needs an accessible no-argument constructor; any failure, including the wrong type,
            // becomes IllegalArgumentException carrying the class name.
            return type.cast(Class.forName(className).newInstance());
        } catch (Exception e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    /** Whether the name matches the pattern, in which "*" stands for any characters. */
    public static boolean isStringMatchingPattern(String name, String pattern) {
        StringBuilder regex = new StringBuilder();
        // Limit -1 keeps empty trailing parts, so "ab*" becomes \Qab\E.*\Q\E and matches "abc".
        // Quoting makes other regex characters literal, and the whole name must match.
        String[] parts = pattern.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        return Pattern.matches(regex.toString(), name);
    }
}
