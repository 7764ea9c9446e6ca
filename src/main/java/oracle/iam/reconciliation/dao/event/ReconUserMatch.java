package oracle.iam.reconciliation.dao.event;

import java.io.Serializable;

/**
 * A user that the matching rule found for a reconciliation event.
 */
public class ReconUserMatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long usrKey;

    /**
     * A Long, not a long, so an unset key reads as null.
     */
    public Long getUsrKey() {
        return usrKey;
    }
}
