package oracle.iam.reconciliation.vo;

import java.io.Serializable;

/**
 * A grant of a role to a user that a reconciliation event matched or is linked to.
 */
public class RoleMember implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long reKey;

    private final Long ugpKey;

    private final Long usrKey;

    /**
     * This ties the event (reKey) to a role and the user granted it; all three are fixed once
     * built.
     */
    public RoleMember(Long reKey, Long ugpKey, Long usrKey) {
        this.reKey = reKey;
        this.ugpKey = ugpKey;
        this.usrKey = usrKey;
    }

    public Long getReKey() {
        return reKey;
    }

    public Long getUgpKey() {
        return ugpKey;
    }

    public Long getUsrKey() {
        return usrKey;
    }
}
