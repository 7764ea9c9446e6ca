/*
 * Extends IDCUser with the facts about one user's hold on an entitlement value: the account and
 * attribute it sits on, how it was provisioned, its remediation state and several risk scores.
 * Every added member is a field with a getter and setter that keep the value as given, and no
 * field is derived from another. Boxed numbers and the Boolean flag start null, so readers must
 * check before unboxing.
 */
package oracle.iam.certification.vo;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCEndPointUser.
 */
public class IDCEndPointUser extends IDCUser {

    private static final long serialVersionUID = 1L;

    /**
     * A Date held by reference; the setter doesn't copy it, so later changes to the caller's Date
     * show through this object.
     */
    private Date statusEndDate;

    /**
     * Ids only; this class holds no reference to an IDCEndPointAttributeValue and doesn't check
     * that the ids exist.
     */
    private Long attributeValueId;

    private Long accountId;

    private Long attributeId;

    private Integer remediationStatus;

    private Date remediationDate;

    private String remediationComments;

    /**
     * itemRisk, assignmentSummaryRisk, sodRisk, lastCertRisk and provMechRisk are stored
     * independently, and nothing here combines them, so changing one leaves assignmentSummaryRisk
     * as it was.
     */
    private Integer itemRisk;

    private Integer provisioningMethod;

    private Long provisionedBy;

    /**
     * An Integer code with no range check in this class; null until set.
     */
    private Integer lastCertificationDecision;

    /**
     * A raw List kept by reference: the compiler doesn't fix the element type, and the getter
     * returns the caller's own list.
     */
    private List taskActions;

    /**
     * The account object, accountId and iamAccountId are three independent fields; setting the
     * object fills neither id.
     */
    private IDCAccount account;

    private String iamUserLogin;

    private Integer assignmentSummaryRisk;

    /**
     * Boolean, not boolean, so it has three states: null when unset, then true or false; if
     * (getOpenSodViolations()) throws NullPointerException when it is null.
     */
    private Boolean openSodViolations;

    private Integer sodRisk;

    private Integer lastCertRisk;

    private Integer provMechRisk;

    private Long iamAccountId;

    private String iamUserDisplayName;

    public Date getStatusEndDate() {
        return statusEndDate;
    }

    public void setStatusEndDate(Date statusEndDate) {
        this.statusEndDate = statusEndDate;
    }

    public Long getAttributeValueId() {
        return attributeValueId;
    }

    public void setAttributeValueId(Long attributeValueId) {
        this.attributeValueId = attributeValueId;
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

    public String getRemediationComments() {
        return remediationComments;
    }

    public void setRemediationComments(String remediationComments) {
        this.remediationComments = remediationComments;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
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

    public List getTaskActions() {
        return taskActions;
    }

    public void setTaskActions(List taskActions) {
        this.taskActions = taskActions;
    }

    public IDCAccount getAccount() {
        return account;
    }

    public void setAccount(IDCAccount account) {
        this.account = account;
    }

    public String getIamUserLogin() {
        return iamUserLogin;
    }

    public void setIamUserLogin(String iamUserLogin) {
        this.iamUserLogin = iamUserLogin;
    }

    public Integer getAssignmentSummaryRisk() {
        return assignmentSummaryRisk;
    }

    public void setAssignmentSummaryRisk(Integer assignmentSummaryRisk) {
        this.assignmentSummaryRisk = assignmentSummaryRisk;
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

    public Long getIamAccountId() {
        return iamAccountId;
    }

    public void setIamAccountId(Long iamAccountId) {
        this.iamAccountId = iamAccountId;
    }

    public String getIamUserDisplayName() {
        return iamUserDisplayName;
    }

    public void setIamUserDisplayName(String iamUserDisplayName) {
        this.iamUserDisplayName = iamUserDisplayName;
    }

    /**
     * Null until set, held as a String, and never parsed here.
     */
    private String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
