/*
 * Holds one account attribute value as it appears in a certification. It carries the ids linking
 * it to its account, attribute, parent and entitlement definition, plus the raw value and its
 * label. It also holds risk scores, provisioning and request details, glossary text, the
 * certification decision, the remediation outcome, user-defined fields and a list of nested rows
 * of the same class. Every method only gets or sets one field without checks, so callers decide
 * which fields to fill. Null means not set for every field except the primitive certifiable.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.CertificationConstants.EntityType;

import oracle.iam.certification.vo.base.AbstractDomainObject;
import java.util.Map;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCAccountAttribute.
 */
public class IDCAccountAttribute extends AbstractDomainObject {

    private static final long serialVersionUID = 1L;

    /**
     * parentId and accountId are independent Long values; setting either never touches the other
     * or the nested accountAttributes.
     */
    private Long parentId;

    private Long accountId;

    private Long attributeId;

    /**
     * The value is a plain String whatever the attribute's kind, with iamAttributeValueId carrying
     * a separate Long id beside it.
     */
    private String attributeValue;

    private Long iamAttributeValueId;

    /**
     * Date fields are stored and returned as the same mutable objects, so changing a Date from a
     * getter changes this row.
     */
    private Date updateDate;

    /**
     * A String rather than a Boolean, so callers compare text; its accepted values are not defined
     * here.
     */
    private String highPrivileged;

    /**
     * itemRisk, summaryRisk, lastCertRisk, provMechRisk and sodRisk are separate Integer scores;
     * none is derived from another in this class.
     */
    private Integer itemRisk;

    private Integer summaryRisk;

    private Integer lastCertificationDecision;

    /**
     * A Boolean, so null, TRUE and FALSE are distinct states, and unboxing a null into a boolean
     * throws a NullPointerException.
     */
    private Boolean openSodViolations;

    private Integer provisioningMethod;

    private Long provisionedBy;

    private String accessPolicyName;

    private String requesterLogin;

    /**
     * requestKey, requesterLogin and requestDate are filled independently, so any one may be null
     * while the others are set.
     */
    private Long requestKey;

    private Date requestDate;

    private String glossaryShortDescription;

    private String glossaryDefinition;

    /**
     * auditObjective, category and the glossary texts are free text copied in by callers, with no
     * validation here.
     */
    private String auditObjective;

    private Long dataOwner;

    private String category;

    private String entityType;

    private Integer lastCertRisk;

    private Integer provMechRisk;

    /**
     * entitlementDefinitionId, certificationId and userId are plain Long links with no lookups
     * behind them in this class.
     */
    private Long entitlementDefinitionId;

    private Long dataOwnerRole;

    private Long certificationId;

    private Long userId;

    /**
     * certified, certificationComments, certifiedBy, certificationDate and changedSinceLast hold
     * decision data and change independently of the remediation fields below.
     */
    private Integer certified;

    private String certificationComments;

    private String certifiedBy;

    /**
     * A Boolean rather than boolean, so null means not set rather than false.
     */
    private Boolean changedSinceLast;

    private Date certificationDate;

    private Date statusEndDate;

    /**
     * The only primitive flag, so it starts false on a new instance and can never be null, unlike
     * the Boolean fields.
     */
    private boolean certifiable;

    private Long id;

    /**
     * Map values are typed Object, so readers cast them. The getter returns the stored map itself,
     * so changes made through it alter this row.
     */
    private Map<String, Object> udfMap;

    private String attributeName;

    private String attributeLabel;

    private String remediationComments;

    /**
     * An Integer code whose values are not defined here; remediationComments and remediationDate
     * are set separately from it.
     */
    private Integer remediationStatus;

    private Date remediationDate;

    /**
     * Rows of this same class, so values can nest. The list is stored and returned as given, with
     * no copy and no null check.
     */
    private List<IDCAccountAttribute> accountAttributes;

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(Long attributeId) {
        this.attributeId = attributeId;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public Long getIamAttributeValueId() {
        return iamAttributeValueId;
    }

    public void setIamAttributeValueId(Long iamAttributeValueId) {
        this.iamAttributeValueId = iamAttributeValueId;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getHighPrivileged() {
        return highPrivileged;
    }

    public void setHighPrivileged(String highPrivileged) {
        this.highPrivileged = highPrivileged;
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

    public Boolean getOpenSodViolations() {
        return openSodViolations;
    }

    public void setOpenSodViolations(Boolean openSodViolations) {
        this.openSodViolations = openSodViolations;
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

    public String getAccessPolicyName() {
        return accessPolicyName;
    }

    public void setAccessPolicyName(String accessPolicyName) {
        this.accessPolicyName = accessPolicyName;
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

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    public String getGlossaryShortDescription() {
        return glossaryShortDescription;
    }

    public void setGlossaryShortDescription(String glossaryShortDescription) {
        this.glossaryShortDescription = glossaryShortDescription;
    }

    public String getGlossaryDefinition() {
        return glossaryDefinition;
    }

    public void setGlossaryDefinition(String glossaryDefinition) {
        this.glossaryDefinition = glossaryDefinition;
    }

    public String getAuditObjective() {
        return auditObjective;
    }

    public void setAuditObjective(String auditObjective) {
        this.auditObjective = auditObjective;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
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

    public Long getEntitlementDefinitionId() {
        return entitlementDefinitionId;
    }

    public void setEntitlementDefinitionId(Long entitlementDefinitionId) {
        this.entitlementDefinitionId = entitlementDefinitionId;
    }

    public Long getDataOwnerRole() {
        return dataOwnerRole;
    }

    public void setDataOwnerRole(Long dataOwnerRole) {
        this.dataOwnerRole = dataOwnerRole;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getCertified() {
        return certified;
    }

    public void setCertified(Integer certified) {
        this.certified = certified;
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

    public Boolean getChangedSinceLast() {
        return changedSinceLast;
    }

    public void setChangedSinceLast(Boolean changedSinceLast) {
        this.changedSinceLast = changedSinceLast;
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

    /**
     * Named isCertifiable rather than getCertifiable because the field is a primitive boolean,
     * which follows the bean naming rule for boolean properties.
     */
    public boolean isCertifiable() {
        return certifiable;
    }

    public void setCertifiable(boolean certifiable) {
        this.certifiable = certifiable;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeLabel() {
        return attributeLabel;
    }

    public void setAttributeLabel(String attributeLabel) {
        this.attributeLabel = attributeLabel;
    }

    public String getRemediationComments() {
        return remediationComments;
    }

    public void setRemediationComments(String remediationComments) {
        this.remediationComments = remediationComments;
    }

    public Integer getRemediationStatus() {
        return remediationStatus;
    }

    public void setRemediationStatus(Integer remediationStatus) {
        this.remediationStatus = remediationStatus;
    }

    public Date getRemediationDate() {
        return remediationDate;
    }

    public void setRemediationDate(Date remediationDate) {
        this.remediationDate = remediationDate;
    }

    public List<IDCAccountAttribute> getAccountAttributes() {
        return accountAttributes;
    }

    public void setAccountAttributes(List<IDCAccountAttribute> accountAttributes) {
        this.accountAttributes = accountAttributes;
    }

    private Integer sodRisk;

    /**
     * srmCreateDate and srmUpdateDate are separate from updateDate, and setting one leaves the
     * others unchanged.
     */
    private Date srmCreateDate;

    private Date srmUpdateDate;

    /**
     * A Long link with no relation to userId or certifiedBy enforced here.
     */
    private Long recipientId;

    /**
     * A raw List, so element types are unchecked and readers cast on access, risking a
     * ClassCastException if another type was stored.
     */
    private List taskActions;

    public Integer getSodRisk() {
        return sodRisk;
    }

    public void setSodRisk(Integer sodRisk) {
        this.sodRisk = sodRisk;
    }

    public Date getSrmCreateDate() {
        return srmCreateDate;
    }

    public void setSrmCreateDate(Date srmCreateDate) {
        this.srmCreateDate = srmCreateDate;
    }

    public Date getSrmUpdateDate() {
        return srmUpdateDate;
    }

    public void setSrmUpdateDate(Date srmUpdateDate) {
        this.srmUpdateDate = srmUpdateDate;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public List getTaskActions() {
        return taskActions;
    }

    public void setTaskActions(List taskActions) {
        this.taskActions = taskActions;
    }
}
