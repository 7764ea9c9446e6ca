package oracle.iam.reconciliation.dao.event;

import java.io.Serializable;

/**
 * A role and its member user that the matching rule found for a reconciliation event.
 */
public class ReconRoleMemberMatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ugpKey;

    private Long usrKey;

    /**
     * Both keys are Longs, so an unset role or user reads as null.
     */
    public Long getUgpKey() {
        return ugpKey;
    }

    public Long getUsrKey() {
        return usrKey;
    }
}
