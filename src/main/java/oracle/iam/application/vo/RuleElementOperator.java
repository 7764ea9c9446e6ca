package oracle.iam.application.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * How a correlation rule element compares a target attribute with a user attribute; each is
 * shown and stored (RRE table) by its text, e.g. "Starts With".
 */
public enum RuleElementOperator {
    /**
     * name() and toString() differ: StartsWith prints as "Starts With".
     */
    Equals("Equals"), Contains("Contains"), StartsWith("Starts With"), EndsWith("Ends With");

    private final String value;

    RuleElementOperator(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /** The operator of the text given, in any case. */
    public static RuleElementOperator enumOf(String value) {
        for (RuleElementOperator operator : values()) {
            // Only the text matches, so "StartsWith" and null throw, while "starts with" matches.
            if (operator.value.equalsIgnoreCase(value)) {
                return operator;
            }
        }
        throw new IllegalArgumentException(value);
    }

    /** The texts of all operators. */
    public static List<String> getListOfValues() {
        List<String> values = new ArrayList<String>();
        for (RuleElementOperator operator : values()) {
            values.add(operator.value);
        }
        return values;
    }
}
