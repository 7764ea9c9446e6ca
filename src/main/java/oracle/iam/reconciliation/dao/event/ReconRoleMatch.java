package oracle.iam.reconciliation.dao.event;

import java.io.Serializable;

/**
 * A role that the matching rule found for a reconciliation event.
 */
public class ReconRoleMatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ugpKey;

    /**
     * A Long, not a long, so an unset key reads as null.
     */
    public Long getUgpKey() {
        return ugpKey;
    }
}
