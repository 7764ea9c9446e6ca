/*
 * Serializable record of one grant of a role to a user: the user and role ids plus an optional
 * Role object, how the grant arose (rule key, request key, rule-based flag, provisioning method
 * and who provisioned it), audit fields, a note and several risk values. Each field is set on its
 * own; the class computes nothing, so values such as summaryRisk only hold what a caller stored.
 */
package oracle.iam.oimcommon.vo;

import java.util.Date;
import java.io.Serializable;

/**
 * RoleGrant.
 */
public class RoleGrant implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * userId and roleId identify the grant; role may be null or describe the role, and setRole
     * does not update roleId.
     */
    private Long userId;

    private Long roleId;

    private Role role;

    /**
     * ruleKey, requestKey and ruleBased are separate fields; nothing here requires ruleBased to
     * agree with whether ruleKey is set.
     */
    private Long ruleKey;

    private Long requestKey;

    private Integer itemRisk;

    /**
     * Boolean rather than boolean, so it has three states: true, false, and null when never set.
     */
    private Boolean ruleBased;

    private Integer dataLevel;

    private Date createDate;

    /**
     * Audit users are Long ids here, unlike Role and Policy where createdBy and updatedBy are
     * Strings.
     */
    private Long createdBy;

    private Date updateDate;

    private Long updatedBy;

    private String note;

    /**
     * Stored as given; this class does not derive it from itemRisk, sodRisk,
     * provisioningMethodRisk or lastCertificationRisk.
     */
    private Integer summaryRisk;

    private Boolean openSod;

    private Integer lastCertificationDecision;

    private Integer lastCertificationRisk;

    /**
     * Separate from updateDate; setting one never changes the other.
     */
    private Date riskUpdateDate;

    /**
     * The provisioning method is held both as this String and as the Integer below; the setters do
     * not convert between them or keep them in sync.
     */
    private String provisioningMethodString;

    private Integer provisioningMethod;

    private Integer provisioningMethodRisk;

    /**
     * Long id of whoever provisioned the grant, held apart from createdBy.
     */
    private Long provisionedBy;

    private Integer sodRisk;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public Long getRuleKey() {
        return ruleKey;
    }

    public void setRuleKey(Long ruleKey) {
        this.ruleKey = ruleKey;
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Boolean getRuleBased() {
        return ruleBased;
    }

    public void setRuleBased(Boolean ruleBased) {
        this.ruleBased = ruleBased;
    }

    public Integer getDataLevel() {
        return dataLevel;
    }

    public void setDataLevel(Integer dataLevel) {
        this.dataLevel = dataLevel;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Long getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(Long updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    /**
     * Returns the Boolean field as is, so it may return null; an if test on the result unboxes it
     * and throws NullPointerException when it is null.
     */
    public Boolean isOpenSod() {
        return openSod;
    }

    public void setOpenSod(Boolean openSod) {
        this.openSod = openSod;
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

    public Date getRiskUpdateDate() {
        return riskUpdateDate;
    }

    public void setRiskUpdateDate(Date riskUpdateDate) {
        this.riskUpdateDate = riskUpdateDate;
    }

    public String getProvisioningMethodString() {
        return provisioningMethodString;
    }

    public void setProvisioningMethodString(String provisioningMethodString) {
        this.provisioningMethodString = provisioningMethodString;
    }

    public Integer getProvisioningMethod() {
        return provisioningMethod;
    }

    public void setProvisioningMethod(Integer provisioningMethod) {
        this.provisioningMethod = provisioningMethod;
    }

    public Integer getProvisioningMethodRisk() {
        return provisioningMethodRisk;
    }

    public void setProvisioningMethodRisk(Integer provisioningMethodRisk) {
        this.provisioningMethodRisk = provisioningMethodRisk;
    }

    public Long getProvisionedBy() {
        return provisionedBy;
    }

    public void setProvisionedBy(Long provisionedBy) {
        this.provisionedBy = provisionedBy;
    }

    public Integer getSodRisk() {
        return sodRisk;
    }

    public void setSodRisk(Integer sodRisk) {
        this.sodRisk = sodRisk;
    }
}
