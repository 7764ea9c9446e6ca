/*
 * Serializable holder of progress counts for one certification id. It keeps two pairs of total and
 * completed counts, one pair for definitions and one for assignments, plus a task uid string.
 * Every field is a nullable property with a plain getter and setter, and nothing is validated or
 * computed.
 */
package oracle.iam.certification.dao.domain;

import java.io.Serializable;

/**
 * EntitlementCertificationEntityStats.
 */
public class EntitlementCertificationEntityStats implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long certId;

    /**
     * Each total has a matching complete field, but the class keeps no rule between them, such as
     * complete not exceeding total. Any percentage, for example 4 of 8 giving 50, is left to the
     * caller, who must also guard against null or a zero total.
     */
    private Long entitlementDefnTotal;

    private Long entitlementDefnComplete;

    private Long entitlementAsgnTotal;

    private Long entitlementAsgnComplete;

    private String taskUid;

    public Long getCertId() {
        return certId;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public Long getEntitlementDefnTotal() {
        return entitlementDefnTotal;
    }

    public void setEntitlementDefnTotal(Long entitlementDefnTotal) {
        this.entitlementDefnTotal = entitlementDefnTotal;
    }

    public Long getEntitlementDefnComplete() {
        return entitlementDefnComplete;
    }

    public void setEntitlementDefnComplete(Long entitlementDefnComplete) {
        this.entitlementDefnComplete = entitlementDefnComplete;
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

    public String getTaskUid() {
        return taskUid;
    }

    public void setTaskUid(String taskUid) {
        this.taskUid = taskUid;
    }
}
