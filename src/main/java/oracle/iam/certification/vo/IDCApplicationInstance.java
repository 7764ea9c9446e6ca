/*
 * Holds an application instance as captured for a certification: its id in the source system,
 * descriptive and catalog fields, risk, data owner, audit fields, the certification decision on it
 * and a map of extra values. Apart from plain getters and setters, its one piece of logic compares
 * two instances field by field to tell whether they describe the same snapshot. That comparison
 * ignores the fields that belong to a single certification or to record keeping. Setters do no
 * checks, so the comparison sees exactly what callers stored.
 */
package oracle.iam.certification.vo;

import java.util.Objects;
import oracle.iam.certification.vo.CertificationConstants.EntityType;

import oracle.iam.certification.vo.base.AbstractDomainObject;
import java.util.Map;
import java.util.Date;
import java.io.Serializable;

/**
 * IDCApplicationInstance.
 */
public class IDCApplicationInstance extends AbstractDomainObject {

    /**
     * If instances are serialized, changing this value makes streams written with the old one fail
     * to read back.
     */
    private static final long serialVersionUID = 1L;

    private String certificationComments;

    private Date certificationDate;

    private String certifiedBy;

    private Long certificationId;

    /**
     * Three separate ids are kept here: id, certificationId and iamApplicationInstanceId. Only
     * iamApplicationInstanceId takes part in isSnapshotEquivalent.
     */
    private Long id;

    private Integer certified;

    private Long iamApplicationInstanceId;

    private String name;

    private String namespaceName;

    private String entityDescription;

    private String createUser;

    private Date createDate;

    private String updateUser;

    private Date updateDate;

    /**
     * Boxed Integer that is part of isSnapshotEquivalent, so a null risk matches only another null
     * risk.
     */
    private Integer itemRisk;

    private String auditObjective;

    private String entityDisplayName;

    /**
     * A plain String here, unlike the EntityType enum used by the wrapper classes, and not part of
     * isSnapshotEquivalent.
     */
    private String entityType;

    private String category;

    private Long dataOwner;

    /**
     * Extra values keyed by name; they are left out of isSnapshotEquivalent, so two instances
     * whose maps differ can still count as the same snapshot.
     */
    private Map<String, Object> uDFData;

    public String getCertificationComments() {
        return certificationComments;
    }

    public void setCertificationComments(String certificationComments) {
        this.certificationComments = certificationComments;
    }

    public Date getCertificationDate() {
        return certificationDate;
    }

    public void setCertificationDate(Date certificationDate) {
        this.certificationDate = certificationDate;
    }

    public String getCertifiedBy() {
        return certifiedBy;
    }

    public void setCertifiedBy(String certifiedBy) {
        this.certifiedBy = certifiedBy;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCertified() {
        return certified;
    }

    public void setCertified(Integer certified) {
        this.certified = certified;
    }

    public Long getIamApplicationInstanceId() {
        return iamApplicationInstanceId;
    }

    public void setIamApplicationInstanceId(Long iamApplicationInstanceId) {
        this.iamApplicationInstanceId = iamApplicationInstanceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public void setNamespaceName(String namespaceName) {
        this.namespaceName = namespaceName;
    }

    public String getEntityDescription() {
        return entityDescription;
    }

    public void setEntityDescription(String entityDescription) {
        this.entityDescription = entityDescription;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public String getAuditObjective() {
        return auditObjective;
    }

    public void setAuditObjective(String auditObjective) {
        this.auditObjective = auditObjective;
    }

    public String getEntityDisplayName() {
        return entityDisplayName;
    }

    public void setEntityDisplayName(String entityDisplayName) {
        this.entityDisplayName = entityDisplayName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public Map<String, Object> getUDFData() {
        return uDFData;
    }

    public void setUDFData(Map<String, Object> uDFData) {
        this.uDFData = uDFData;
    }

    /**
     * Whether the other holds the same snapshot of an application instance, so that one stored snapshot serves both.
     */
    public boolean isSnapshotEquivalent(IDCApplicationInstance other) {
        // A null other gives false before any field is read. Each field then goes through
        // Objects.equals, so null on both sides counts as equal and null on one side counts as
        // different. For example, itemRisk 3 against null gives false. Two instances that differ
        // only in id, certificationId, the certification fields, the audit fields, entityType or
        // uDFData give true. A field added to the snapshot must be added here too, or instances
        // that differ in it would share one stored snapshot.
        return other != null
               && Objects.equals(iamApplicationInstanceId, other.iamApplicationInstanceId)
               && Objects.equals(name, other.name)
               && Objects.equals(namespaceName, other.namespaceName)
               && Objects.equals(entityDisplayName, other.entityDisplayName)
               && Objects.equals(entityDescription, other.entityDescription)
               && Objects.equals(itemRisk, other.itemRisk)
               && Objects.equals(auditObjective, other.auditObjective)
               && Objects.equals(category, other.category)
               && Objects.equals(dataOwner, other.dataOwner);
    }
}
