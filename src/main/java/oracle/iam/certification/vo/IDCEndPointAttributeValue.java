/*
 * Holds one entitlement value with its catalog details, owners, certification outcome and audit
 * dates, as a bean built on BaseCatalog. Most members are plain accessors that store and return
 * values unchanged; the only logic is isSnapshotEquivalent, which compares a fixed subset of
 * fields plus the inherited catalog entity key. Several facts are held twice, as an object and as
 * an id, and the class never keeps the two in step, so code that fills one must fill the other
 * itself.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.BaseCatalog;
import java.util.Objects;
import oracle.iam.platform.utils.vo.OIMType;

import oracle.iam.certification.vo.CertificationConstants.EntityType;

import oracle.iam.certification.vo.base.AbstractDomainObject;
import java.util.Map;
import oracle.iam.oimcommon.vo.AttributeDefinition;
import oracle.iam.oimcommon.vo.Resource;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCEndPointAttributeValue.
 */
public class IDCEndPointAttributeValue extends BaseCatalog {

    private static final long serialVersionUID = 1L;

    private Long iamAttributeValueId;

    /**
     * This Resource object and endPointId are set separately; isSnapshotEquivalent reads only
     * endPointId, so two values with different Resource objects but the same id still match.
     */
    private Resource endPoint;

    /**
     * Likewise held apart from attributeId, and only attributeId takes part in
     * isSnapshotEquivalent.
     */
    private AttributeDefinition attribute;

    private String certificationComments;

    /**
     * An Integer rather than a boolean, so it can be null or any number; the class puts no range
     * on it.
     */
    private Integer belongsToMe;

    private String certifiedBy;

    /**
     * certificationDate, statusEndDate and the create and update dates are all left out of the
     * snapshot comparison.
     */
    private Date certificationDate;

    private Date statusEndDate;

    /**
     * Not compared by isSnapshotEquivalent, so two values that differ only in their certification
     * decision still count as the same snapshot.
     */
    private Integer certified;

    /**
     * This row's own id is also left out of isSnapshotEquivalent: two values with ids 7 and 8 but
     * equal compared fields give true.
     */
    private Long id;

    private Long namespaceId;

    private Long attributeId;

    /**
     * Compared exactly through String.equals, so case or surrounding spaces make values differ:
     * "Admin" and "admin " don't match.
     */
    private String value;

    private String createUser;

    private String updateUser;

    private Date createDate;

    private Date updateDate;

    /**
     * Compared as a boxed Integer through equals, so equal numbers match by value, not by object
     * identity.
     */
    private Integer itemRisk;

    private String auditObjective;

    private String entityType;

    private String entityDescription;

    private String entityDisplayName;

    private String category;

    /**
     * dataOwnerId and dataOwner are independent fields, and isSnapshotEquivalent compares
     * dataOwner only.
     */
    private Long dataOwnerId;

    /**
     * Stored and returned by reference, null until set, and ignored by isSnapshotEquivalent.
     */
    private List<IDCEndPointUser> users;

    private Long dataOwner;

    private Long endPointId;

    private EntitlementCertificationStats certificationStats;

    /**
     * The glossary and technical descriptions aren't read by any method in this class, and none of
     * them is compared by isSnapshotEquivalent.
     */
    private String glossaryDefinition;

    private String glossaryShortDescription;

    private String technicalDescription;

    /**
     * Shared map kept without copying; entries in it don't affect isSnapshotEquivalent.
     */
    private Map<String, Object> udfMap;

    public Long getIamAttributeValueId() {
        return iamAttributeValueId;
    }

    public void setIamAttributeValueId(Long iamAttributeValueId) {
        this.iamAttributeValueId = iamAttributeValueId;
    }

    public Resource getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Resource endPoint) {
        this.endPoint = endPoint;
    }

    public AttributeDefinition getAttribute() {
        return attribute;
    }

    public void setAttribute(AttributeDefinition attribute) {
        this.attribute = attribute;
    }

    public String getCertificationComments() {
        return certificationComments;
    }

    public void setCertificationComments(String certificationComments) {
        this.certificationComments = certificationComments;
    }

    public Integer getBelongsToMe() {
        return belongsToMe;
    }

    public void setBelongsToMe(Integer belongsToMe) {
        this.belongsToMe = belongsToMe;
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

    public Date getStatusEndDate() {
        return statusEndDate;
    }

    public void setStatusEndDate(Date statusEndDate) {
        this.statusEndDate = statusEndDate;
    }

    public Integer getCertified() {
        return certified;
    }

    public void setCertified(Integer certified) {
        this.certified = certified;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(Long namespaceId) {
        this.namespaceId = namespaceId;
    }

    public Long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(Long attributeId) {
        this.attributeId = attributeId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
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

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityDescription() {
        return entityDescription;
    }

    public void setEntityDescription(String entityDescription) {
        this.entityDescription = entityDescription;
    }

    public String getEntityDisplayName() {
        return entityDisplayName;
    }

    public void setEntityDisplayName(String entityDisplayName) {
        this.entityDisplayName = entityDisplayName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Long getDataOwnerId() {
        return dataOwnerId;
    }

    public void setDataOwnerId(Long dataOwnerId) {
        this.dataOwnerId = dataOwnerId;
    }

    public List<IDCEndPointUser> getUsers() {
        return users;
    }

    public void setUsers(List<IDCEndPointUser> users) {
        this.users = users;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public Long getEndPointId() {
        return endPointId;
    }

    public void setEndPointId(Long endPointId) {
        this.endPointId = endPointId;
    }

    public EntitlementCertificationStats getCertificationStats() {
        return certificationStats;
    }

    public void setCertificationStats(EntitlementCertificationStats certificationStats) {
        this.certificationStats = certificationStats;
    }

    public String getGlossaryDefinition() {
        return glossaryDefinition;
    }

    public void setGlossaryDefinition(String glossaryDefinition) {
        this.glossaryDefinition = glossaryDefinition;
    }

    public String getGlossaryShortDescription() {
        return glossaryShortDescription;
    }

    public void setGlossaryShortDescription(String glossaryShortDescription) {
        this.glossaryShortDescription = glossaryShortDescription;
    }

    public String getTechnicalDescription() {
        return technicalDescription;
    }

    public void setTechnicalDescription(String technicalDescription) {
        this.technicalDescription = technicalDescription;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }

    /**
     * Separate from entityType, which is a String, and from the catalog key that
     * isSnapshotEquivalent reads through getCatalogEntityKey.
     */
    private OIMType catalogEntityType;

    private String attributeLabel;

    private String attributeName;

    private String namespaceName;

    /**
     * Left out of isSnapshotEquivalent, so values from different certifications still compare as
     * equivalent when the compared fields match.
     */
    private Long certificationId;

    public OIMType getCatalogEntityType() {
        return catalogEntityType;
    }

    public void setCatalogEntityType(OIMType catalogEntityType) {
        this.catalogEntityType = catalogEntityType;
    }

    public String getAttributeLabel() {
        return attributeLabel;
    }

    public void setAttributeLabel(String attributeLabel) {
        this.attributeLabel = attributeLabel;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public void setNamespaceName(String namespaceName) {
        this.namespaceName = namespaceName;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    /**
     * Whether the other holds the same snapshot of an entitlement, so that one stored snapshot serves both.
     */
    public boolean isSnapshotEquivalent(IDCEndPointAttributeValue other) {
        // Each field goes through Objects.equals, so a field that is null on both sides counts as
        // equal and one that is null on one side only fails. With all else equal, itemRisk 3
        // against 3 gives true and 3 against null gives false, and a null other returns false
        // before any field is read. The && chain stops at the first mismatch, so
        // getCatalogEntityKey is called only when the nine fields before it all match.
        return other != null
               && Objects.equals(iamAttributeValueId, other.iamAttributeValueId)
               && Objects.equals(endPointId, other.endPointId)
               && Objects.equals(attributeId, other.attributeId)
               && Objects.equals(value, other.value)
               && Objects.equals(itemRisk, other.itemRisk)
               && Objects.equals(entityDisplayName, other.entityDisplayName)
               && Objects.equals(entityDescription, other.entityDescription)
               && Objects.equals(category, other.category)
               && Objects.equals(dataOwner, other.dataOwner)
               && Objects.equals(getCatalogEntityKey(), other.getCatalogEntityKey());
    }

    /**
     * Not part of the snapshot comparison; two values that differ only in this display name still
     * match.
     */
    private String appInstanceDisplayName;

    public String getAppInstanceDisplayName() {
        return appInstanceDisplayName;
    }

    public void setAppInstanceDisplayName(String appInstanceDisplayName) {
        this.appInstanceDisplayName = appInstanceDisplayName;
    }
}
