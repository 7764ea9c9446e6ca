package oracle.iam.application.vo;

/**
 * A situation of an application's reconciliation (kept in the ORR table); the same names as the
 * reconciliation profile's conditions, which they are turned into by name.
 */
public enum Condition {
    noMatch, singleMatch, multipleMatch, oneProcessMatch, multipleProcessMatch;

    /** The condition of the name given, in any case. */
    public static Condition enumOf(String name) {
        // Matches ignoring case. Unknown or null names fail with an IllegalArgumentException.
        for (Condition c : values()) {
            if (c.name().equalsIgnoreCase(name)) {
                return c;
            }
        }
        throw new IllegalArgumentException(name);
    }
}
