package oracle.iam.reconciliation.vo;

import java.io.Serializable;

/**
 * A role under a parent role that a reconciliation event matched or is linked to.
 */
public class RoleHierarchy implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long reKey;

    private final Long ugpKey;

    private final Long parentUgpKey;

    /**
     * This ties the event (reKey) to a role and its parent role; all three are fixed once built.
     */
    public RoleHierarchy(Long reKey, Long ugpKey, Long parentUgpKey) {
        this.reKey = reKey;
        this.ugpKey = ugpKey;
        this.parentUgpKey = parentUgpKey;
    }

    public Long getReKey() {
        return reKey;
    }

    public Long getUgpKey() {
        return ugpKey;
    }

    public Long getParentUgpKey() {
        return parentUgpKey;
    }
}
