/*
 * Holds one value of an account or policy attribute as it appears in a certification: the value
 * and its ids, the decision with its comments, dates and reviewer, remediation and provisioning
 * details, several risk scores, request and glossary text, catalog fields, task actions and a map
 * of extra values. Every member is a field with a plain getter and setter, and nothing is
 * computed, checked or kept in step. A risk or status that depends on others must therefore be set
 * by the caller. IDCAttribute reads the certified field of each of its values to find the revoked
 * ones.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.CertificationConstants.EntityType;

import java.util.Map;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCAttributeValue.
 */
public class IDCAttributeValue implements Serializable {

    /**
     * Explicit serialVersionUID for this Serializable class; changing it makes streams written
     * with the old value fail to read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * One of several separate ids here, along with id, entityId, parentEntityId and
     * entitlementDefinitionId; no setter derives one from another.
     */
    private Long iamAttributeValueId;

    /**
     * IDCAttribute.hasAnyRevokedValue reads this field and counts the value as revoked only when
     * CertificationConstants.STATUS_REVOKED equals it, so null or any other code never counts. It
     * is boxed, so unboxing null throws NullPointerException.
     */
    private Integer certified;

    private String value;

    /**
     * One of five separate risk scores kept as boxed Integers, along with summaryRisk, itemRisk,
     * provMechRisk and sodRisk. summaryRisk is stored as given, not computed from the others here.
     */
    private Integer lastCertRisk;

    /**
     * Stored beside certified and not derived from it; both are boxed codes that can hold
     * different values at once.
     */
    private Integer lastCertificationDecision;

    private Integer summaryRisk;

    /**
     * Serializing a value also writes this IDCAttributes map, with every attribute and value it
     * holds and whatever those values reach in turn.
     */
    private IDCAttributes attributes;

    /**
     * Extra values keyed by name and typed as Object, so readers must cast; the getter returns the
     * stored map itself, so changes made through it reach this value.
     */
    private Map<String, Object> udfMap;

    private String glossaryDefinition;

    private String glossaryShortDescription;

    private String certificationComments;

    /**
     * The Date fields here, among them statusEndDate, remediationDate, requestDate and the two srm
     * dates, are stored and returned by reference, so changing one afterwards changes this value.
     */
    private Date certificationDate;

    private String certifiedBy;

    private Date statusEndDate;

    private String remediationComments;

    private Date remediationDate;

    private Integer remediationStatus;

    private Integer provisioningMethod;

    private Long provisionedBy;

    private Integer itemRisk;

    private Integer provMechRisk;

    /**
     * Boxed Boolean with three states: true, false, and null when unset. Code that tests it in a
     * condition must check for null first, or unboxing throws NullPointerException.
     */
    private Boolean openSodViolations;

    private Integer sodRisk;

    private String accessPolicyName;

    private String requesterLogin;

    /**
     * A numeric request key kept beside the requester's login and the request date, with nothing
     * here linking the three.
     */
    private Long requestKey;

    private Date requestDate;

    private String auditObjective;

    private String entityType;

    private String category;

    /**
     * Two separate owner ids, dataOwner and dataOwnerRole; either or both may be null, since
     * nothing here requires one.
     */
    private Long dataOwner;

    private Long dataOwnerRole;

    private Long entitlementDefinitionId;

    /**
     * isCertifiable returns this Boolean as it is, so it gives null when never set, and using that
     * result directly in a condition then throws NullPointerException.
     */
    private Boolean certifiable;

    private Date srmCreateDate;

    private Date srmUpdateDate;

    /**
     * Boxed code stored apart from lastReviewerId and lastReviewerTaskUid. None of them is updated
     * when the decision fields change, so the caller keeps them in step.
     */
    private Integer lastAction;

    private Long lastReviewerId;

    private String lastReviewerTaskUid;

    private Long entityId;

    private Long recipientId;

    /**
     * Raw List, so the compiler checks no element type: anything can be stored and it comes back
     * as Object, unlike the typed list in IDCAccountAttributeAndRoleWrapper.
     */
    private List taskActions;

    /**
     * Kept as a String rather than a Boolean, and nothing here parses it.
     */
    private String highPrivileged;

    private Long id;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getLastCertRisk() {
        return lastCertRisk;
    }

    public void setLastCertRisk(Integer lastCertRisk) {
        this.lastCertRisk = lastCertRisk;
    }

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    public IDCAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(IDCAttributes attributes) {
        this.attributes = attributes;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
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

    public Date getStatusEndDate() {
        return statusEndDate;
    }

    public void setStatusEndDate(Date statusEndDate) {
        this.statusEndDate = statusEndDate;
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

    public Integer getRemediationStatus() {
        return remediationStatus;
    }

    public void setRemediationStatus(Integer remediationStatus) {
        this.remediationStatus = remediationStatus;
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

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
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

    public Long getDataOwnerRole() {
        return dataOwnerRole;
    }

    public void setDataOwnerRole(Long dataOwnerRole) {
        this.dataOwnerRole = dataOwnerRole;
    }

    public Long getEntitlementDefinitionId() {
        return entitlementDefinitionId;
    }

    public void setEntitlementDefinitionId(Long entitlementDefinitionId) {
        this.entitlementDefinitionId = entitlementDefinitionId;
    }

    public Boolean isCertifiable() {
        return certifiable;
    }

    public void setCertifiable(Boolean certifiable) {
        this.certifiable = certifiable;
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

    public Integer getLastAction() {
        return lastAction;
    }

    public void setLastAction(Integer lastAction) {
        this.lastAction = lastAction;
    }

    public Long getLastReviewerId() {
        return lastReviewerId;
    }

    public void setLastReviewerId(Long lastReviewerId) {
        this.lastReviewerId = lastReviewerId;
    }

    public String getLastReviewerTaskUid() {
        return lastReviewerTaskUid;
    }

    public void setLastReviewerTaskUid(String lastReviewerTaskUid) {
        this.lastReviewerTaskUid = lastReviewerTaskUid;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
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

    public String getHighPrivileged() {
        return highPrivileged;
    }

    public void setHighPrivileged(String highPrivileged) {
        this.highPrivileged = highPrivileged;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Another independent id, set only through its own setter; nothing here ties it to entityId.
     */
    private Long parentEntityId;

    public Long getParentEntityId() {
        return parentEntityId;
    }

    public void setParentEntityId(Long parentEntityId) {
        this.parentEntityId = parentEntityId;
    }
}
