/*
 * Serializable holder of two assignment counts, a total and a completed count, for one entity id.
 * Every field is a nullable Long with a plain getter and setter, and the class has no other logic.
 */
package oracle.iam.certification.dao.domain;

import java.io.Serializable;

/**
 * EntitlementCertificationEntEntityStats.
 */
public class EntitlementCertificationEntEntityStats implements Serializable {

    /**
     * Fixing this value keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long entEntityId;

    private Long entitlementAsgnTotal;

    /**
     * Nothing here ties this count to the total, so a caller that works out a share such as 3 of
     * 10 must handle null and a total of 0 itself.
     */
    private Long entitlementAsgnComplete;

    public Long getEntEntityId() {
        return entEntityId;
    }

    public void setEntEntityId(Long entEntityId) {
        this.entEntityId = entEntityId;
    }

    public Long getEntitlementAsgnTotal() {
        return entitlementAsgnTotal;
    }

    public void setEntitlementAsgnTotal(Long entitlementAsgnTotal) {
        this.entitlementAsgnTotal = entitlementAsgnTotal;
    }

    public Long getEntitlementAsgnComplete() {
        return entitlementAsgnComplete;
    }

    public void setEntitlementAsgnComplete(Long entitlementAsgnComplete) {
        this.entitlementAsgnComplete = entitlementAsgnComplete;
    }
}
