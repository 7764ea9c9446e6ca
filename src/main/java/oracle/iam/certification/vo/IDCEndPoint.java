/*
 * Carries one endpoint's catalog data between layers as a serializable bean whose getters and
 * setters store and return each value unchanged. Identifiers, owners and risk are boxed numbers
 * that stay null until set, and the map of extra attributes is kept by reference.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.CertificationConstants.EntityType;

import java.util.Map;
import java.util.Date;
import java.io.Serializable;

/**
 * IDCEndPoint.
 */
public class IDCEndPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Date updateDate;

    private String name;

    private String namespaceName;

    /**
     * Separate from id; nothing here derives one from the other, so a caller must set each itself.
     */
    private Long iamEndPointId;

    private String entityDescription;

    private String auditObjective;

    private String category;

    private Long dataOwner;

    private Long dataOwnerRole;

    private String entityDisplayName;

    private String entityType;

    private Integer certified;

    /**
     * Stored by reference: the setter keeps the caller's map and the getter returns it, so entries
     * added through either are seen by both; null until set.
     */
    private Map<String, Object> udfMap;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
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

    public Long getIamEndPointId() {
        return iamEndPointId;
    }

    public void setIamEndPointId(Long iamEndPointId) {
        this.iamEndPointId = iamEndPointId;
    }

    public String getEntityDescription() {
        return entityDescription;
    }

    public void setEntityDescription(String entityDescription) {
        this.entityDescription = entityDescription;
    }

    public String getAuditObjective() {
        return auditObjective;
    }

    public void setAuditObjective(String auditObjective) {
        this.auditObjective = auditObjective;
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

    public Long getDataOwnerRole() {
        return dataOwnerRole;
    }

    public void setDataOwnerRole(Long dataOwnerRole) {
        this.dataOwnerRole = dataOwnerRole;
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

    /**
     * An Integer with no range check here; null means it was never set.
     */
    public Integer getCertified() {
        return certified;
    }

    public void setCertified(Integer certified) {
        this.certified = certified;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }

    /**
     * Independent of entityDisplayName; setting one leaves the other unchanged.
     */
    private String displayName;

    private Integer itemRisk;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Null until set; nothing in this class computes it.
     */
    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }
}
