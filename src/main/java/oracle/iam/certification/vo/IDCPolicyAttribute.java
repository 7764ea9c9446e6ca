/*
 * Mutable value object for one policy attribute under review in a certification. It holds the
 * attribute's links to the certification, role, policy and parent, its name, value and label,
 * glossary text, the certification and remediation decision, and risk scores. Every method is a
 * plain getter or setter over one field, with no validation, defaulting or derivation, so a field
 * stays null until set and returns exactly the reference last stored. The policyAttributes list
 * holds further instances of this same type, so one attribute can carry nested attributes. It
 * extends AbstractDomainObject and declares a serialVersionUID for Java serialization.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.CertificationConstants.EntityType;

import oracle.iam.certification.vo.base.AbstractDomainObject;
import java.util.Map;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCPolicyAttribute.
 */
public class IDCPolicyAttribute extends AbstractDomainObject {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException, so keep it fixed while field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * Boxed so it can also be null when nothing has set it; a caller that unboxes the result of
     * isCertifiable into a primitive boolean gets a NullPointerException in that case.
     */
    private Boolean certifiable;

    /**
     * The setter stores the caller's map reference itself, so later changes made through that map
     * or through getUdfMap are seen by this object too.
     */
    private Map<String, Object> udfMap;

    private Long certificationId;

    private Long roleId;

    private Long policyId;

    /**
     * Numeric link to a parent, kept apart from policyAttributes; nothing in this class keeps the
     * two in step, so a child placed in a parent's list does not get its parentId set.
     */
    private Long parentId;

    private String attributeValue;

    private Boolean changedSinceLast;

    private Date updateDate;

    private String attributeName;

    private Long attributeId;

    private String attributeLabel;

    private String glossaryDefinition;

    private String glossaryShortDescription;

    private Long iamAttributeValueId;

    /**
     * Decision held as a boxed integer code; this class defines no meaning for its values and
     * accepts any, including null.
     */
    private Integer certified;

    /**
     * Kept as a String rather than a flag, so whatever text a caller stores is returned unchanged.
     */
    private String highPrivileged;

    private String certificationComments;

    private String certifiedBy;

    private Date certificationDate;

    private Date statusEndDate;

    /**
     * Integer code like certified, with no range checked here; setting it leaves
     * remediationComments and remediationDate untouched.
     */
    private Integer remediationStatus;

    /**
     * Child attributes of the same type; null until setPolicyAttributes is called, and the list
     * reference is stored directly, so callers share it with this object.
     */
    private List<IDCPolicyAttribute> policyAttributes;

    private String remediationComments;

    private Date remediationDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean isCertifiable() {
        return certifiable;
    }

    public void setCertifiable(Boolean certifiable) {
        this.certifiable = certifiable;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public Boolean getChangedSinceLast() {
        return changedSinceLast;
    }

    public void setChangedSinceLast(Boolean changedSinceLast) {
        this.changedSinceLast = changedSinceLast;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public Long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(Long attributeId) {
        this.attributeId = attributeId;
    }

    public String getAttributeLabel() {
        return attributeLabel;
    }

    public void setAttributeLabel(String attributeLabel) {
        this.attributeLabel = attributeLabel;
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

    public Long getIamAttributeValueId() {
        return iamAttributeValueId;
    }

    public void setIamAttributeValueId(Long iamAttributeValueId) {
        this.iamAttributeValueId = iamAttributeValueId;
    }

    public Integer getCertified() {
        return certified;
    }

    public void setCertified(Integer certified) {
        this.certified = certified;
    }

    public String getHighPrivileged() {
        return highPrivileged;
    }

    public void setHighPrivileged(String highPrivileged) {
        this.highPrivileged = highPrivileged;
    }

    public String getCertificationComments() {
        return certificationComments;
    }

    public void setCertificationComments(String certificationComments) {
        this.certificationComments = certificationComments;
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

    public Integer getRemediationStatus() {
        return remediationStatus;
    }

    public void setRemediationStatus(Integer remediationStatus) {
        this.remediationStatus = remediationStatus;
    }

    public List<IDCPolicyAttribute> getPolicyAttributes() {
        return policyAttributes;
    }

    public void setPolicyAttributes(List<IDCPolicyAttribute> policyAttributes) {
        this.policyAttributes = policyAttributes;
    }

    public String getRemediationComments() {
        return remediationComments;
    }

    public void setRemediationComments(String remediationComments) {
        this.remediationComments = remediationComments;
    }

    public Date getRemediationDate() {
        return remediationDate;
    }

    public void setRemediationDate(Date remediationDate) {
        this.remediationDate = remediationDate;
    }

    private String auditObjective;

    /**
     * Stored as a free-form String, so no check ties it to any fixed set of entity types.
     */
    private String entityType;

    private String category;

    private Long dataOwner;

    /**
     * itemRisk and summaryRisk are separate values; neither is computed from the other or from
     * anything else in this class.
     */
    private Integer itemRisk;

    private Integer summaryRisk;

    /**
     * Held separately from certified; setting one never changes the other.
     */
    private Integer lastCertificationDecision;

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

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
    }
}
