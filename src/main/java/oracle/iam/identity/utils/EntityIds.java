package oracle.iam.identity.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of users, roles or organizations that a caller gave, and those of them that name an
 * existing entity (see Utils.getEntityIds).
 */
public class EntityIds {

    private final Set<String> allIds;

    private final Set<String> validIds = new HashSet<String>();

    public EntityIds(Set<String> ids) {
        // The ids are copied, so later changes to the caller's set don't show here; null gives an
        // empty set.
        this.allIds = ids == null ? new HashSet<String>() : new HashSet<String>(ids);
    }

    /** Every id given, valid or not. */
    public Set<String> getAllIds() {
        // The live set: Utils.getEntityIds fills both sets through these getters.
        return allIds;
    }

    /** The keys of the entities that the given ids name. */
    public Set<String> getValidIds() {
        return validIds;
    }
}
