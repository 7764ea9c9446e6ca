package oracle.iam.reconciliation.dao.event;

import java.io.Serializable;

/**
 * An account (process instance) that the matching rule found for a reconciliation event.
 */
public class ReconAccountMatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orcKey;

    /**
     * May return null when no key was loaded, so check before unboxing.
     */
    public Long getOrcKey() {
        return orcKey;
    }
}
