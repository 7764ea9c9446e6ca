/*
 * Holds one entitlement value of an account for certification and risk work: the value with its
 * glossary texts and catalog entry, its attribute's id, name and label, its risk and provisioning
 * values, its last certification decision, and the ids of the account and user it belongs to.
 * Every property is a plain field with a getter and setter, with no checks and no defaults, so
 * each starts as null. LastCertificationDecisionFinder matches decisions on the id field.
 */
package oracle.iam.oimcommon.vo;

import oracle.iam.catalog.vo.Catalog;

import java.util.Map;
import java.util.Date;
import java.io.Serializable;

/**
 * AccountAttributeValue.
 */
public class AccountAttributeValue implements Serializable {

    /**
     * Kept fixed so Java serialization still accepts instances written before a compatible change
     * to the fields.
     */
    private static final long serialVersionUID = 1L;

    private Catalog catalog;

    private String attributeValue;

    private String glossaryDefinition;

    private String glossaryShortDescription;

    /**
     * Passed to the certification finder as the attribute value id; a null id there matches only
     * decisions that have no attribute value id.
     */
    private Long id;

    /**
     * The attribute id, name and label are set separately, and nothing keeps them consistent with
     * each other.
     */
    private Long attributeId;

    private String attributeLabel;

    /**
     * The risk values are boxed Integers that may be null; unboxing a null one throws
     * NullPointerException.
     */
    private Integer itemRisk;

    private Integer provisioningMethod;

    private Long provisionedBy;

    private Integer summaryRisk;

    /**
     * Three states: true, false and null when never set.
     */
    private Boolean openSodViolations;

    private Integer sodRisk;

    /**
     * Of the same Integer kind the certification finder returns, including its never-acted-on
     * constant.
     */
    private Integer lastCertificationDecision;

    private Integer lastCertificationRisk;

    private Integer provisioningMethodRisk;

    private String accessPolicyName;

    private Long requestKey;

    /**
     * Stored and returned by reference, so later changes to the map are seen through this object.
     */
    private Map<String, Object> udfAttributeMap;

    private String attributeName;

    /**
     * A separate field from id; the certification finder matches on id, not on this one.
     */
    private Long attributeValueId;

    private String udChildName;

    /**
     * Kept separately from the Integer provisioningMethod; setting one does not change the other.
     */
    private String provisioningMethodString;

    /**
     * The certification finder takes the account and the user as arguments and reads neither this
     * field nor userId.
     */
    private Long accountId;

    private Date riskUpdateDate;

    private Long userId;

    /**
     * Set independently of udChildName and udChildValueColumnName; no rule here links the three.
     */
    private Long udChildKey;

    private String udChildValueColumnName;

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    /**
     * Returns the boxed value, so it may be null and throw NullPointerException when unboxed.
     */
    public Boolean isOpenSodViolations() {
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

    public String getAccessPolicyName() {
        return accessPolicyName;
    }

    public void setAccessPolicyName(String accessPolicyName) {
        this.accessPolicyName = accessPolicyName;
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    public Map<String, Object> getUdfAttributeMap() {
        return udfAttributeMap;
    }

    public void setUdfAttributeMap(Map<String, Object> udfAttributeMap) {
        this.udfAttributeMap = udfAttributeMap;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public Long getAttributeValueId() {
        return attributeValueId;
    }

    public void setAttributeValueId(Long attributeValueId) {
        this.attributeValueId = attributeValueId;
    }

    public String getUdChildName() {
        return udChildName;
    }

    public void setUdChildName(String udChildName) {
        this.udChildName = udChildName;
    }

    public String getProvisioningMethodString() {
        return provisioningMethodString;
    }

    public void setProvisioningMethodString(String provisioningMethodString) {
        this.provisioningMethodString = provisioningMethodString;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Date getRiskUpdateDate() {
        return riskUpdateDate;
    }

    /**
     * The Date is stored by reference, so changing it afterwards changes this value too.
     */
    public void setRiskUpdateDate(Date riskUpdateDate) {
        this.riskUpdateDate = riskUpdateDate;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUdChildKey() {
        return udChildKey;
    }

    public void setUdChildKey(Long udChildKey) {
        this.udChildKey = udChildKey;
    }

    public String getUdChildValueColumnName() {
        return udChildValueColumnName;
    }

    public void setUdChildValueColumnName(String udChildValueColumnName) {
        this.udChildValueColumnName = udChildValueColumnName;
    }
}
