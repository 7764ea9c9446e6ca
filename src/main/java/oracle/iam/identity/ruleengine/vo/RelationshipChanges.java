package oracle.iam.identity.ruleengine.vo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * What the rule engine found to change in the memberships of one entity: the keys of the
 * entities to add it to (or add to it), and of those to remove.
 */
public class RelationshipChanges implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Set<String> entitiesToAdd;

    private final Set<String> entitiesToRemove;

    public RelationshipChanges(Set<String> entitiesToAdd, Set<String> entitiesToRemove) {
        // A null set becomes an empty one, so the getters never return null. A given set is kept
        // as is, so changes to it show through.
        this.entitiesToAdd = entitiesToAdd != null ? entitiesToAdd : new HashSet<String>();
        this.entitiesToRemove = entitiesToRemove != null ? entitiesToRemove : new HashSet<String>();
    }

    public Set<String> getEntitiesToAdd() {
        return entitiesToAdd;
    }

    public Set<String> getEntitiesToRemove() {
        return entitiesToRemove;
    }
}
