package oracle.iam.reconciliation.dao.event;

import java.io.Serializable;

/**
 * A role and its parent role that the matching rule found for a reconciliation event.
 */
public class ReconRoleHierarchyMatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ugpKey;

    private Long parentUgpKey;

    /**
     * Both keys are Longs, so either one can read as null when unset.
     */
    public Long getUgpKey() {
        return ugpKey;
    }

    public Long getParentUgpKey() {
        return parentUgpKey;
    }
}
