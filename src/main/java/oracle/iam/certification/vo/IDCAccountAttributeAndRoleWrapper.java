/*
 * Carries one flattened row that ties an account to an attribute value and a role, together with
 * the certification decision on it, provisioning details, catalog metadata and a map of extra
 * named values. It holds only state: each field has a plain getter and setter that check, convert
 * and derive nothing, and no setter touches another field. Callers fill it in any order through
 * the setters and read it back the same way. Any agreement between related fields, such as the two
 * entity type fields, is therefore up to them.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.BaseCatalog;
import oracle.iam.certification.vo.CertificationConstants.PhaseDecisionConflict;

import oracle.iam.platform.utils.vo.OIMType;

import java.util.Map;
import oracle.iam.certification.vo.CertificationConstants.EntityType;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCAccountAttributeAndRoleWrapper.
 */
public class IDCAccountAttributeAndRoleWrapper extends BaseCatalog {

    /**
     * If instances are serialized, Java compares this fixed value with the one in the stream, so
     * changing it makes objects written with the old value fail to read back with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /** The row's number in the list it was read with (its key there). */
    private Long id;

    private Long accountId;

    private EntityType entityType;

    private Long roleId;

    private Long appInstanceSnapshotId;

    private Long attributeValueId;

    /**
     * Boxed Integer, so it stays null until set; unboxing it to int without a null check throws
     * NullPointerException.
     */
    private Integer certified;

    private String certifiedBy;

    /**
     * java.util.Date is mutable and the setter keeps the caller's own object, so changing that
     * Date afterwards also changes this row; statusEndDate behaves the same way.
     */
    private Date certificationDate;

    private String comments;

    /**
     * The getter hands out the stored list itself, not a copy, so elements added or removed
     * through it change this row; it is null until the setter runs.
     */
    private List<CertificationTaskAction> taskActions;

    private Long userId;

    private Long iamId;

    private Long dataOwner;

    private Integer provisioningMethod;

    private String requestId;

    private Date statusEndDate;

    private Long provisionedBy;

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getAppInstanceSnapshotId() {
        return appInstanceSnapshotId;
    }

    public void setAppInstanceSnapshotId(Long appInstanceSnapshotId) {
        this.appInstanceSnapshotId = appInstanceSnapshotId;
    }

    public Long getAttributeValueId() {
        return attributeValueId;
    }

    public void setAttributeValueId(Long attributeValueId) {
        this.attributeValueId = attributeValueId;
    }

    public Integer getCertified() {
        return certified;
    }

    public void setCertified(Integer certified) {
        this.certified = certified;
    }

    public String getCertifiedBy() {
        return certifiedBy;
    }

    public void setCertifiedBy(String certifiedBy) {
        this.certifiedBy = certifiedBy;
    }

    public Date getCertificationDate() {
        return certificationDate;
    }

    public void setCertificationDate(Date certificationDate) {
        this.certificationDate = certificationDate;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public List<CertificationTaskAction> getTaskActions() {
        return taskActions;
    }

    public void setTaskActions(List<CertificationTaskAction> taskActions) {
        this.taskActions = taskActions;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getIamId() {
        return iamId;
    }

    public void setIamId(Long iamId) {
        this.iamId = iamId;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public Integer getProvisioningMethod() {
        return provisioningMethod;
    }

    public void setProvisioningMethod(Integer provisioningMethod) {
        this.provisioningMethod = provisioningMethod;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Date getStatusEndDate() {
        return statusEndDate;
    }

    public void setStatusEndDate(Date statusEndDate) {
        this.statusEndDate = statusEndDate;
    }

    public Long getProvisionedBy() {
        return provisionedBy;
    }

    public void setProvisionedBy(Long provisionedBy) {
        this.provisionedBy = provisionedBy;
    }

    /**
     * Kept beside entityType but typed as OIMType; the two setters are independent, so nothing
     * here keeps the two in step.
     */
    private OIMType catalogEntityType;

    private PhaseDecisionConflict phaseDecisionConflict;

    private String definition;

    /**
     * Stored as given, like summaryRisk; neither risk is computed from the other or from any other
     * field in this class, so whoever fills the row must set both.
     */
    private Integer itemRisk;

    private String name;

    private Integer summaryRisk;

    public OIMType getCatalogEntityType() {
        return catalogEntityType;
    }

    public void setCatalogEntityType(OIMType catalogEntityType) {
        this.catalogEntityType = catalogEntityType;
    }

    public PhaseDecisionConflict getPhaseDecisionConflict() {
        return phaseDecisionConflict;
    }

    public void setPhaseDecisionConflict(PhaseDecisionConflict phaseDecisionConflict) {
        this.phaseDecisionConflict = phaseDecisionConflict;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    /**
     * Extra values keyed by name and typed as Object, so readers must cast them; the getter
     * returns the stored map itself, so changes made through it reach this row.
     */
    private Map<String, Object> udfMap;

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }
}
