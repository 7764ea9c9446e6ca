/*
 * Holds the data of one account for certification and risk work: its ids and owner, its
 * application instance and resource type, its risk and provisioning values, its last certification
 * decision, audit names and dates, and its entitlement values. Every property is a plain field
 * with a getter and setter, with no checks and no defaults, so each one starts as null.
 * LastCertificationDecisionFinder reads the id to match decisions to an account.
 */
package oracle.iam.oimcommon.vo;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * Account.
 */
public class Account implements Serializable {

    /**
     * Kept fixed so Java serialization still accepts instances written before a compatible change
     * to the fields; changing it makes older serialized accounts fail to read back.
     */
    private static final long serialVersionUID = 1L;

    /** Status of an account. */
    public enum AccountStatus {
        Provisioned,
        Enabled,
        Disabled,
        Revoked
    }

    /**
     * Stored and returned by reference, so a change made through any holder of the list is seen by
     * all of them.
     */
    private List<AccountAttributeValue> attributeValues;

    /**
     * Passed to the certification finder as the account id; a null id there matches only decisions
     * that have no account id.
     */
    private Long id;

    /**
     * The risk values are boxed Integers, so each may be null, and unboxing a null one into an int
     * throws NullPointerException.
     */
    private Integer itemRisk;

    private Integer provisioningMethod;

    private Long provisionedBy;

    private Integer summaryRisk;

    private Integer lastCertificationRisk;

    private Integer provisioningMethodRisk;

    /**
     * Has three states: true, false and null when it was never set.
     */
    private Boolean openSod;

    private Integer sodRisk;

    /**
     * Of the same Integer kind the certification finder returns, including its never-acted-on
     * constant.
     */
    private Integer lastCertificationDecision;

    /**
     * The instance name, id and display name are separate from appInstance below; setting one of
     * them updates none of the others.
     */
    private String appInstanceDisplayName;

    private String appInstanceName;

    private Long appInstanceId;

    private ApplicationInstance appInstance;

    private String name;

    private String createdBy;

    private String updatedBy;

    private Date createDate;

    private Date updateDate;

    /**
     * Set independently of the resource type name; nothing here keeps the two in step.
     */
    private Long itResourceTypeId;

    private String itResourceTypeName;

    /**
     * A free string: nothing in this class checks it against AccountStatus.
     */
    private String status;

    /**
     * The certification finder takes the user as its own argument and does not read this field.
     */
    private Long userId;

    private Long orcId;

    private String accountType;

    private Long requestKey;

    private Long sdkId;

    private Date riskUpdateDate;

    /**
     * Kept separately from the Integer provisioningMethod; setting one does not change the other.
     */
    private String provisioningMethodString;

    public List<AccountAttributeValue> getAttributeValues() {
        return attributeValues;
    }

    public void setAttributeValues(List<AccountAttributeValue> attributeValues) {
        this.attributeValues = attributeValues;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    public Integer getLastCertificationRisk() {
        return lastCertificationRisk;
    }

    public void setLastCertificationRisk(Integer lastCertificationRisk) {
        this.lastCertificationRisk = lastCertificationRisk;
    }

    public Integer getProvisioningMethodRisk() {
        return provisioningMethodRisk;
    }

    public void setProvisioningMethodRisk(Integer provisioningMethodRisk) {
        this.provisioningMethodRisk = provisioningMethodRisk;
    }

    /**
     * May return null, so using it directly in a condition can throw NullPointerException.
     */
    public Boolean getOpenSod() {
        return openSod;
    }

    public void setOpenSod(Boolean openSod) {
        this.openSod = openSod;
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

    public String getAppInstanceDisplayName() {
        return appInstanceDisplayName;
    }

    public void setAppInstanceDisplayName(String appInstanceDisplayName) {
        this.appInstanceDisplayName = appInstanceDisplayName;
    }

    public String getAppInstanceName() {
        return appInstanceName;
    }

    public void setAppInstanceName(String appInstanceName) {
        this.appInstanceName = appInstanceName;
    }

    public Long getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(Long appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public ApplicationInstance getAppInstance() {
        return appInstance;
    }

    public void setAppInstance(ApplicationInstance appInstance) {
        this.appInstance = appInstance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * The Date is stored by reference, so changing it afterwards also changes this account's
     * create date; the same holds for the other Date setters.
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getOrcId() {
        return orcId;
    }

    public void setOrcId(Long orcId) {
        this.orcId = orcId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    public Long getSdkId() {
        return sdkId;
    }

    public void setSdkId(Long sdkId) {
        this.sdkId = sdkId;
    }

    public Date getRiskUpdateDate() {
        return riskUpdateDate;
    }

    public void setRiskUpdateDate(Date riskUpdateDate) {
        this.riskUpdateDate = riskUpdateDate;
    }

    public String getProvisioningMethodString() {
        return provisioningMethodString;
    }

    public void setProvisioningMethodString(String provisioningMethodString) {
        this.provisioningMethodString = provisioningMethodString;
    }
}
