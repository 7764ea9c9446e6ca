package oracle.iam.application.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The operators that join the elements of a correlation rule.
 */
public enum RuleOperator {
    AND, OR;

    /** The names of all operators. */
    public static List<String> getListOfValues() {
        // The names come back in declaration order, AND before OR.
        List<String> names = new ArrayList<String>();
        for (RuleOperator operator : values()) {
            names.add(operator.name());
        }
        return names;
    }
}
