package oracle.iam.reconciliation.dao.event;

import java.io.Serializable;

/**
 * An organization that the matching rule found for a reconciliation event.
 */
public class ReconOrgMatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long actKey;

    /**
     * A Long, not a long, so an unset key reads as null.
     */
    public Long getActKey() {
        return actKey;
    }
}
