/*
 * Serializable record of one role assignment to a user, keyed by userId and roleId, with how it
 * was provisioned and by whom, an end date, an open-SoD flag, the last certification decision and
 * five risk values. Each field is a plain stored value; no risk is computed here.
 */
package oracle.iam.oimcommon.vo;

import java.util.Date;
import java.io.Serializable;

/**
 * UserRoleAssignment.
 */
public class UserRoleAssignment implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;

    /**
     * Boolean, so null is possible alongside true and false; read through getOpenSod here rather
     * than isOpenSod as in RoleGrant.
     */
    private Boolean openSod;

    /**
     * Because getSODRisk and setSODRisk start with two capitals, JavaBeans introspection names
     * this property "SODRisk", not "sODRisk", which matters to any tool that maps properties by
     * name.
     */
    private Integer sODRisk;

    private Integer provisioningMethod;

    private Long provisionedBy;

    private Integer lastCertificationDecision;

    /**
     * Named provMechRisk and lastCertRisk here but provisioningMethodRisk and
     * lastCertificationRisk in RoleGrant, so copying between the two classes needs a by-hand name
     * mapping.
     */
    private Integer provMechRisk;

    private Integer lastCertRisk;

    private Integer summaryRisk;

    private Long roleId;

    /**
     * Null until set; the class does not compare it with any current date.
     */
    private Date endAssociationDate;

    private Integer itemRisk;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Boolean getOpenSod() {
        return openSod;
    }

    public void setOpenSod(Boolean openSod) {
        this.openSod = openSod;
    }

    public Integer getSODRisk() {
        return sODRisk;
    }

    public void setSODRisk(Integer sODRisk) {
        this.sODRisk = sODRisk;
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

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
    }

    public Integer getProvMechRisk() {
        return provMechRisk;
    }

    public void setProvMechRisk(Integer provMechRisk) {
        this.provMechRisk = provMechRisk;
    }

    public Integer getLastCertRisk() {
        return lastCertRisk;
    }

    public void setLastCertRisk(Integer lastCertRisk) {
        this.lastCertRisk = lastCertRisk;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Date getEndAssociationDate() {
        return endAssociationDate;
    }

    public void setEndAssociationDate(Date endAssociationDate) {
        this.endAssociationDate = endAssociationDate;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }
}
