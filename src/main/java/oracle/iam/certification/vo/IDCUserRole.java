/*
 * Adds to IDCRole the values a role carries for one user: risk numbers, an open SoD flag, the last
 * certification decision, provisioning and request details, and the role's category and data
 * owner. All fields are boxed types or references, so null marks an unset value, and each accessor
 * just stores or returns it. LastCertDecision keys a decision on an IDCUserRole by both user id
 * and inherited role id, while a plain IDCRole gets user id 0.
 */
package oracle.iam.certification.vo;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCUserRole.
 */
public class IDCUserRole extends IDCRole {

    private static final long serialVersionUID = 1L;

    private Integer summaryRisk;

    /**
     * Boolean rather than boolean, so the getter may return null, and unboxing it in a condition
     * then throws a NullPointerException; the get- prefix is what java.beans expects for a Boolean
     * wrapper.
     */
    private Boolean openSodViolations;

    private Integer sodRisk;

    private Integer lastCertificationDecision;

    private Integer provisioningMethod;

    /**
     * provisionedBy and requestKey are Long ids held beside the requesterLogin text; none is
     * checked against the others.
     */
    private Long provisionedBy;

    private String requesterLogin;

    private Long requestKey;

    private Date requestDate;

    /**
     * userRoleItemRisk, lastCertRisk and provMechRisk are stored apart from summaryRisk; nothing
     * in this class derives one from the others.
     */
    private Integer userRoleItemRisk;

    private Integer lastCertRisk;

    private Integer provMechRisk;

    private Long roleCategoryId;

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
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

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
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

    public String getRequesterLogin() {
        return requesterLogin;
    }

    public void setRequesterLogin(String requesterLogin) {
        this.requesterLogin = requesterLogin;
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    /**
     * The Date is stored as given, not copied, so later changes to it by the caller show through
     * getRequestDate.
     */
    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    public Integer getUserRoleItemRisk() {
        return userRoleItemRisk;
    }

    public void setUserRoleItemRisk(Integer userRoleItemRisk) {
        this.userRoleItemRisk = userRoleItemRisk;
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

    public Long getRoleCategoryId() {
        return roleCategoryId;
    }

    public void setRoleCategoryId(Long roleCategoryId) {
        this.roleCategoryId = roleCategoryId;
    }

    /**
     * Kept beside roleCategoryId with no check that the two agree.
     */
    private String roleCategoryName;

    public String getRoleCategoryName() {
        return roleCategoryName;
    }

    public void setRoleCategoryName(String roleCategoryName) {
        this.roleCategoryName = roleCategoryName;
    }

    private Long dataOwnerRole;

    public Long getDataOwnerRole() {
        return dataOwnerRole;
    }

    public void setDataOwnerRole(Long dataOwnerRole) {
        this.dataOwnerRole = dataOwnerRole;
    }
}
