// Stand-in for oracle.mds.query.ConditionFactory, from the metadata store API (no registry serves it).
package oracle.mds.query;

import java.util.regex.Pattern;

/** Makes the conditions of metadata queries. */
public class ConditionFactory {

    public static NameCondition createNameCondition(String folder, String pattern, boolean recursive) {
        return new NameCondition(folder, pattern, recursive);
    }

    public static ElementCondition createElementCondition(QueryItem element) {
        return new ElementCondition(element, null);
    }

    public static ElementCondition createElementCondition(QueryItem element, AttributeCondition attribute) {
        return new ElementCondition(element, attribute);
    }

    public static AttributeCondition createAttributeCondition(QueryItem attribute, String operator, String value) {
        return new AttributeCondition(attribute, operator, value);
    }

    /** A regular expression for a pattern where % stands for any text. */
    static String toRegex(String pattern) {
        String[] parts = pattern.split("%", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        return regex.toString();
    }
}
