/*
 * Holds one account under certification as a mutable domain object. It carries the account's
 * identity (ids, name, type, state, application instance), owners, risk scores, provisioning
 * details, certification decision, audit data and attribute holders. Beyond plain getters and
 * setters it has two checks. isSnapshotEquivalent compares fourteen fields covering access, risk
 * and ownership, and ignores the record id, certificationId, userId, dates and decision fields.
 * hasRevokedAttributes scans attribute values from iDCAttributes if it is set, otherwise from
 * attributes.
 */
package oracle.iam.certification.vo;

import java.util.Objects;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCAccount.
 */
public class IDCAccount extends AbstractDomainObject {

    private static final long serialVersionUID = 1L;

    private String appInstanceDisplayName;

    /**
     * certified and the comments, date and certifiedBy fields below record a decision on this
     * account. None of them is compared by isSnapshotEquivalent, so two instances with different
     * decisions can still match.
     */
    private Integer certified;

    private String certificationComments;

    /**
     * Date fields are stored and returned as the same mutable objects, so changing a Date obtained
     * from a getter changes this account.
     */
    private Date certificationDate;

    private String certifiedBy;

    private Date statusEndDate;

    /**
     * certificationId, userId and id are not compared by isSnapshotEquivalent. The same account
     * seen in two certifications can therefore count as equivalent.
     */
    private Long certificationId;

    private Long userId;

    private Long id;

    /**
     * owner and user are separate IDCUser references; setting one leaves the other unchanged.
     */
    private IDCUser owner;

    private String description;

    /**
     * itemRisk and summaryRisk both take part in the snapshot comparison, so a change in either
     * makes two otherwise equal instances differ.
     */
    private Integer itemRisk;

    private String name;

    private Integer summaryRisk;

    /**
     * A raw List, so element types are not checked. Readers must cast and hit a ClassCastException
     * if a different type was stored.
     */
    private List taskActions;

    private String accountType;

    private Integer state;

    private Long appInstanceId;

    private Date updateDate;

    /**
     * attributes and iDCAttributes are two separate holders. hasRevokedAttributes reads
     * iDCAttributes when it is non-null and falls back to this field only otherwise, so values set
     * here are ignored there whenever iDCAttributes is set.
     */
    private IDCAttributes attributes;

    /**
     * Compared first in isSnapshotEquivalent; a null here matches only a null in the other
     * instance.
     */
    private Long iamAccountId;

    private IDCAttributes iDCAttributes;

    private Integer provisioningMethod;

    private Long provisionedBy;

    private IDCUser user;

    private String appInstanceName;

    public String getAppInstanceDisplayName() {
        return appInstanceDisplayName;
    }

    public void setAppInstanceDisplayName(String appInstanceDisplayName) {
        this.appInstanceDisplayName = appInstanceDisplayName;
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public IDCUser getOwner() {
        return owner;
    }

    public void setOwner(IDCUser owner) {
        this.owner = owner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public List getTaskActions() {
        return taskActions;
    }

    public void setTaskActions(List taskActions) {
        this.taskActions = taskActions;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Long getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(Long appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public IDCAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(IDCAttributes attributes) {
        this.attributes = attributes;
    }

    public Long getIamAccountId() {
        return iamAccountId;
    }

    public void setIamAccountId(Long iamAccountId) {
        this.iamAccountId = iamAccountId;
    }

    public IDCAttributes getIDCAttributes() {
        return iDCAttributes;
    }

    public void setIDCAttributes(IDCAttributes iDCAttributes) {
        this.iDCAttributes = iDCAttributes;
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

    public IDCUser getUser() {
        return user;
    }

    public void setUser(IDCUser user) {
        this.user = user;
    }

    public String getAppInstanceName() {
        return appInstanceName;
    }

    public void setAppInstanceName(String appInstanceName) {
        this.appInstanceName = appInstanceName;
    }

    /**
     * Of this group only openSodViolations, sodRisk, lastCertificationDecision, dataOwnerRole and
     * dataOwner are compared by isSnapshotEquivalent. lastCertRisk, provMechRisk, auditObjective,
     * category, the entity fields, the audit users and dates, the resource type fields, the
     * snapshot id and requestId are not.
     */
    private Integer lastCertRisk;

    private Integer provMechRisk;

    /**
     * A Boolean with three states. Objects.equals treats null and FALSE as different, so an unset
     * flag never matches an explicit false in the snapshot comparison.
     */
    private Boolean openSodViolations;

    private Integer sodRisk;

    private Integer lastCertificationDecision;

    private String auditObjective;

    private String category;

    private Long dataOwnerRole;

    private Long dataOwner;

    private String entityDisplayName;

    private String entityType;

    private String createUser;

    private String updateUser;

    private Date createDate;

    private Long itResourceTypeId;

    private String itResourceTypeName;

    /**
     * Not compared by isSnapshotEquivalent, so two instances can be equivalent while pointing at
     * different snapshot ids.
     */
    private Long appInstanceSnapshotId;

    private String requestId;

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

    public Long getDataOwnerRole() {
        return dataOwnerRole;
    }

    public void setDataOwnerRole(Long dataOwnerRole) {
        this.dataOwnerRole = dataOwnerRole;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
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

    public Long getItResourceTypeId() {
        return itResourceTypeId;
    }

    public void setItResourceTypeId(Long itResourceTypeId) {
        this.itResourceTypeId = itResourceTypeId;
    }

    public String getItResourceTypeName() {
        return itResourceTypeName;
    }

    public void setItResourceTypeName(String itResourceTypeName) {
        this.itResourceTypeName = itResourceTypeName;
    }

    public Long getAppInstanceSnapshotId() {
        return appInstanceSnapshotId;
    }

    public void setAppInstanceSnapshotId(Long appInstanceSnapshotId) {
        this.appInstanceSnapshotId = appInstanceSnapshotId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Whether the other holds the same snapshot of an account, so that one stored snapshot serves both.
     */
    public boolean isSnapshotEquivalent(IDCAccount other) {
        // A null other returns false rather than throwing. Each pair goes through Objects.equals,
        // so two nulls match and a null never matches a value, and the chain stops at the first
        // difference. Example: two instances alike in all fourteen compared fields but with
        // certificationId 10 and 20 and different comments give true. If one instead has state 1
        // and the other null, the result is false. A field added later that describes the snapshot
        // must be added here, or instances differing in it will share one snapshot.
        return other != null
               && Objects.equals(iamAccountId, other.iamAccountId)
               && Objects.equals(appInstanceId, other.appInstanceId)
               && Objects.equals(name, other.name)
               && Objects.equals(accountType, other.accountType)
               && Objects.equals(state, other.state)
               && Objects.equals(provisioningMethod, other.provisioningMethod)
               && Objects.equals(provisionedBy, other.provisionedBy)
               && Objects.equals(itemRisk, other.itemRisk)
               && Objects.equals(summaryRisk, other.summaryRisk)
               && Objects.equals(sodRisk, other.sodRisk)
               && Objects.equals(openSodViolations, other.openSodViolations)
               && Objects.equals(lastCertificationDecision, other.lastCertificationDecision)
               && Objects.equals(dataOwner, other.dataOwner)
               && Objects.equals(dataOwnerRole, other.dataOwnerRole);
    }

    /**
     * Whether any value of any attribute of the account is revoked.
     */
    public boolean hasRevokedAttributes() {
        // Only one holder is scanned. iDCAttributes wins whenever it is non-null, even if
        // attributes holds revoked values.
        IDCAttributes all = iDCAttributes != null ? iDCAttributes : attributes;
        // With neither holder set, nothing counts as revoked.
        if (all == null) {
            return false;
        }
        for (IDCAttribute attribute : all.getAll()) {
            // Returns at the first attribute with a revoked value; later attributes are not
            // visited.
            if (attribute.hasAnyRevokedValue()) {
                return true;
            }
        }
        // Reached when the loop ends without a hit, including when there are no attributes to
        // visit.
        return false;
    }
}
