package oracle.iam.application.vo;

/**
 * The response of an application's reconciliation to a situation (kept in the ORR table); the
 * same names as the reconciliation profile's actions, which they are turned into by name.
 */
public enum Action {
    none, createUser, createOrganization, createRole, createRoleRole, createRoleUser, link,
    assignToAdminWithLeastLoad, assignToAuthWithHighestPriority, assignToAuthWithLeastLoad;

    /** The action of the name given, in any case. */
    public static Action enumOf(String name) {
        // Matches ignoring case, so "CREATEUSER" gives createUser.
        for (Action a : values()) {
            if (a.name().equalsIgnoreCase(name)) {
                return a;
            }
        }
        // An unknown name fails with its name as the message; a null name matches nothing and
        // fails the same way.
        throw new IllegalArgumentException(name);
    }
}
