package oracle.iam.reconciliation.config.vo;

/**
 * What reconciliation does with an event under a condition: nothing, create the entity, link the
 * event to the matched entity, or assign the event to an administrator or authorizer.
 */
public enum Action {
    none, createUser, createOrganization, createRole, createRoleRole, createRoleUser, link,
    assignToAdminWithLeastLoad, assignToAuthWithHighestPriority, assignToAuthWithLeastLoad;

    /** The action of the name given, in any case. */
    public static Action enumOf(String name) {
        // Case is ignored, so "LINK" gives link. A name of no action, or null, throws
        // IllegalArgumentException.
        for (Action a : values()) {
            if (a.name().equalsIgnoreCase(name)) {
                return a;
            }
        }
        throw new IllegalArgumentException(name);
    }
}
