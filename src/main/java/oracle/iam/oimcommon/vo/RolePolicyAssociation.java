/*
 * Serializable link between one role and one policy, identified by roleId and policyId, carrying
 * the link's item risk, summary risk and last certification decision.
 */
package oracle.iam.oimcommon.vo;

import java.io.Serializable;

/**
 * RolePolicyAssociation.
 */
public class RolePolicyAssociation implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long policyId;

    /**
     * Risk and decision fields are Integers that stay null until set; this class neither computes
     * summaryRisk nor checks any range.
     */
    private Integer summaryRisk;

    private Integer itemRisk;

    private Integer lastCertificationDecision;

    /**
     * Bare id only; no Role or Policy object is held, so callers resolve both ends themselves.
     */
    private Long roleId;

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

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

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }
}
