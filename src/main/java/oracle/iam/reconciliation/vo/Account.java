package oracle.iam.reconciliation.vo;

import java.io.Serializable;

/**
 * An account (a process instance) that a reconciliation event matched or is linked to: its
 * process, its owner (user or organization) and status.
 */
public class Account implements Serializable {

    /**
     * The version stays 1, so any change to the fields must still read accounts serialized before
     * it.
     */
    private static final long serialVersionUID = 1L;

    private final Long orcKey;

    private final Long usrKey;

    private final Long actKey;

    private final String status;

    /**
     * All fields are final and have no setters, so an account is fixed once built; any key may be
     * null.
     */
    public Account(Long orcKey, Long usrKey, Long actKey, String status) {
        this.orcKey = orcKey;
        this.usrKey = usrKey;
        this.actKey = actKey;
        this.status = status;
    }

    public Long getOrcKey() {
        return orcKey;
    }

    public Long getUsrKey() {
        return usrKey;
    }

    public Long getActKey() {
        return actKey;
    }

    public String getStatus() {
        return status;
    }
}
