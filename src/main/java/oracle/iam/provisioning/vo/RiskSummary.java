/*
 * Carries the risk values of one item as serializable state with no logic of its own: each field
 * is set and read as it is, and nothing here combines the separate risks into the summary value.
 */
package oracle.iam.provisioning.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * The risk of an account or an entitlement grant, as the certification computes it.
 */
public class RiskSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every field is a wrapper type, so null means not set, and unboxing an unset one into an int
     * throws NullPointerException.
     */
    private Integer itemRisk;
    private Integer lastCertificationDecision;
    private Integer lastCertificationRisk;
    /**
     * A Boolean, so it may be null as well as true or false; Boolean.TRUE.equals tests it without
     * unboxing.
     */
    private Boolean openSodViolations;
    private Integer provisioningMethodRisk;
    private Date riskUpdateDate;
    private Integer summaryRisk;

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
    }

    public Integer getLastCertificationRisk() {
        return lastCertificationRisk;
    }

    public void setLastCertificationRisk(Integer lastCertificationRisk) {
        this.lastCertificationRisk = lastCertificationRisk;
    }

    public Boolean getOpenSodViolations() {
        return openSodViolations;
    }

    public void setOpenSodViolations(Boolean openSodViolations) {
        this.openSodViolations = openSodViolations;
    }

    public Integer getProvisioningMethodRisk() {
        return provisioningMethodRisk;
    }

    public void setProvisioningMethodRisk(Integer provisioningMethodRisk) {
        this.provisioningMethodRisk = provisioningMethodRisk;
    }

    public Date getRiskUpdateDate() {
        return riskUpdateDate;
    }

    /**
     * The Date given is kept, not copied, so changing it afterwards changes this value.
     */
    public void setRiskUpdateDate(Date riskUpdateDate) {
        this.riskUpdateDate = riskUpdateDate;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }
}
