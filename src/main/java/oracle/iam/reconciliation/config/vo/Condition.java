package oracle.iam.reconciliation.config.vo;

/**
 * What the matching of a reconciliation event found: the condition of an action rule.
 */
public enum Condition {
    noMatch, singleMatch, multipleMatch, oneProcessMatch, multipleProcessMatch;

    /** The condition of the name given, in any case. */
    public static Condition enumOf(String name) {
        // Case is ignored. An unknown name, or null, throws IllegalArgumentException carrying that
        // name.
        for (Condition c : values()) {
            if (c.name().equalsIgnoreCase(name)) {
                return c;
            }
        }
        throw new IllegalArgumentException(name);
    }
}
