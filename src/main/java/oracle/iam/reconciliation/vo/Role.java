package oracle.iam.reconciliation.vo;

import java.io.Serializable;

/**
 * A role that a reconciliation event matched or is linked to: key and name.
 */
public class Role implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long ugpKey;

    private final String ugpName;

    /**
     * The key and name are both fixed once built, and either may be null.
     */
    public Role(Long ugpKey, String ugpName) {
        this.ugpKey = ugpKey;
        this.ugpName = ugpName;
    }

    public Long getUgpKey() {
        return ugpKey;
    }
}
