/*
 * Pairs the kind of beneficiary change with the key of that beneficiary, both as plain strings
 * with no check on their values.
 */
package oracle.iam.request.history.jaxb;

import java.io.Serializable;

/**
 * A beneficiary change in the history of a request.
 */
public class BeneficiaryChange implements Serializable {

    private static final long serialVersionUID = 1L;

    private String changeType;

    /**
     * The accessors follow this spelling, so the bean property is named benficiaryKey.
     */
    private String benficiaryKey;

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getBenficiaryKey() {
        return benficiaryKey;
    }

    public void setBenficiaryKey(String benficiaryKey) {
        this.benficiaryKey = benficiaryKey;
    }
}
