package oracle.iam.autoroles.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The automatic role changes computed for one user: the roles to grant, each with the rules that
 * grant it, and the roles to revoke, each with the rule that had granted it.
 */
public class RoleChanges implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each role key maps to the set of rule keys that grant it.
     */
    private Map<Long, Set<Long>> rolesToAdd = new HashMap<Long, Set<Long>>();

    /**
     * Only one rule is kept per revoked role.
     */
    private Map<Long, Long> rolesToDelete = new HashMap<Long, Long>();

    public Map<Long, Set<Long>> getRolesToAdd() {
        return rolesToAdd;
    }

    /**
     * The setters replace the map itself. Passing null makes the getter return null.
     */
    public void setRolesToAdd(Map<Long, Set<Long>> rolesToAdd) {
        this.rolesToAdd = rolesToAdd;
    }

    public Map<Long, Long> getRolesToDelete() {
        return rolesToDelete;
    }

    public void setRolesToDelete(Map<Long, Long> rolesToDelete) {
        this.rolesToDelete = rolesToDelete;
    }
}
