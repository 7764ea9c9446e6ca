/*
 * Extends IDCUser with the data about one user's assignment to a role. That covers how and by whom
 * it was provisioned, several risk scores, the last decision, an SoD violation flag and risk, the
 * role id, a request id and task actions. The added members are plain accessors. The inherited
 * isSnapshotEquivalent compares only fields declared in IDCUser, so two instances that differ only
 * in these assignment fields still count as equivalent.
 */
package oracle.iam.certification.vo;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCRoleUser.
 */
public class IDCRoleUser extends IDCUser {

    private static final long serialVersionUID = 1L;

    /**
     * Raw List with no element type, so any objects can be stored and callers must cast what they
     * read back.
     */
    private List taskActions;

    private Date statusEndDate;

    private Integer provisioningMethod;

    private Long provisionedBy;

    private Integer assignmentSummaryRisk;

    private Integer lastCertificationDecision;

    private Integer lastCertRisk;

    private Integer provMechRisk;

    /**
     * Boxed Boolean; null when not set, which is distinct from false.
     */
    private Boolean openSodViolations;

    private Integer sodRisk;

    /**
     * Set independently of any IDCRole's id; nothing here links the two.
     */
    private Long roleId;

    public List getTaskActions() {
        return taskActions;
    }

    public void setTaskActions(List taskActions) {
        this.taskActions = taskActions;
    }

    public Date getStatusEndDate() {
        return statusEndDate;
    }

    public void setStatusEndDate(Date statusEndDate) {
        this.statusEndDate = statusEndDate;
    }

    public Integer getProvisioningMethod() {
        return provisioningMethod;
    }

    public void setProvisioningMethod(Integer provisioningMethod) {
        this.provisioningMethod = provisioningMethod;
    }

    public Long getProvisionedBy() {
        return provisionedBy;
    }

    public void setProvisionedBy(Long provisionedBy) {
        this.provisionedBy = provisionedBy;
    }

    public Integer getAssignmentSummaryRisk() {
        return assignmentSummaryRisk;
    }

    public void setAssignmentSummaryRisk(Integer assignmentSummaryRisk) {
        this.assignmentSummaryRisk = assignmentSummaryRisk;
    }

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
    }

    public Integer getLastCertRisk() {
        return lastCertRisk;
    }

    public void setLastCertRisk(Integer lastCertRisk) {
        this.lastCertRisk = lastCertRisk;
    }

    public Integer getProvMechRisk() {
        return provMechRisk;
    }

    public void setProvMechRisk(Integer provMechRisk) {
        this.provMechRisk = provMechRisk;
    }

    public Boolean getOpenSodViolations() {
        return openSodViolations;
    }

    public void setOpenSodViolations(Boolean openSodViolations) {
        this.openSodViolations = openSodViolations;
    }

    public Integer getSodRisk() {
        return sodRisk;
    }

    public void setSodRisk(Integer sodRisk) {
        this.sodRisk = sodRisk;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    /**
     * Kept as a String while the other identifiers here are Long.
     */
    private String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
