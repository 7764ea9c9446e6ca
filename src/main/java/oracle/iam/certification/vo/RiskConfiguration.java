/*
 * Holds the risk levels a certification assigns by default and by cause. These are set per entity
 * kind (role, application instance, entitlement definition), per separation-of-duties violation
 * state, per provisioning method and per outcome of an item's last certification, together with
 * when the configuration was last updated. It is marked as an XML root element, so JAXB can
 * marshal it to XML and back through its public getter and setter pairs. Every level is a nullable
 * Integer with no range check, and no method here combines or compares the levels.
 */
package oracle.iam.certification.vo;

import java.util.Date;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * RiskConfiguration.
 */
@XmlRootElement
public class RiskConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Time the configuration was last changed. The getter returns the stored Date itself, so a
     * caller that mutates it changes this object too.
     */
    private Date updateDate;

    /**
     * Default risk level for a role. The two fields after it do the same for application instances
     * and entitlement definitions.
     */
    private Integer defaultRoleRiskLevel;

    private Integer defaultApplicationInstanceRiskLevel;

    private Integer defaultEntitlementDefinitionRiskLevel;

    /**
     * Risk levels for a separation-of-duties violation in each of its states: active, accepted,
     * fixed by hand, and remediation requested.
     */
    private Integer sodActiveViolationRiskLevel;

    private Integer sodAcceptedRiskLevel;

    private Integer sodFixedManuallyRiskLevel;

    private Integer sodRemediationRequestedRiskLevel;

    /**
     * Default level for the provisioning method. The fields after it give one level each for
     * reconciliation, direct, request, access policy, rule-based and apHarvested provisioning.
     */
    private Integer defaultProvisioningMethodRiskLevel;

    private Integer reconcilationRiskLevel;

    private Integer directProvisioningRiskLevel;

    private Integer requestProvisioningRiskLevel;

    private Integer accessPolicyProvisioningRiskLevel;

    private Integer ruleBasedProvisioningRiskLevel;

    private Integer apHarvestedProvisioningRiskLevel;

    /**
     * Risk levels by the status an item received in its last certification: certified, abstain,
     * exception allowed, revoked, or never certified.
     */
    private Integer lastCertificationStatusCertified;

    private Integer lastCertificationStatusAbstain;

    private Integer lastCertificationStatusExceptionAllowed;

    private Integer lastCertificationStatusRevoked;

    private Integer lastCertificationStatusNeverCertified;

    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * Stores the reference as given. Nothing here refreshes this date when other fields change, so
     * callers set it themselves.
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Integer getDefaultRoleRiskLevel() {
        return defaultRoleRiskLevel;
    }

    public void setDefaultRoleRiskLevel(Integer defaultRoleRiskLevel) {
        this.defaultRoleRiskLevel = defaultRoleRiskLevel;
    }

    public Integer getDefaultApplicationInstanceRiskLevel() {
        return defaultApplicationInstanceRiskLevel;
    }

    public void setDefaultApplicationInstanceRiskLevel(Integer defaultApplicationInstanceRiskLevel) {
        this.defaultApplicationInstanceRiskLevel = defaultApplicationInstanceRiskLevel;
    }

    public Integer getDefaultEntitlementDefinitionRiskLevel() {
        return defaultEntitlementDefinitionRiskLevel;
    }

    public void setDefaultEntitlementDefinitionRiskLevel(Integer defaultEntitlementDefinitionRiskLevel) {
        this.defaultEntitlementDefinitionRiskLevel = defaultEntitlementDefinitionRiskLevel;
    }

    public Integer getSodActiveViolationRiskLevel() {
        return sodActiveViolationRiskLevel;
    }

    public void setSodActiveViolationRiskLevel(Integer sodActiveViolationRiskLevel) {
        this.sodActiveViolationRiskLevel = sodActiveViolationRiskLevel;
    }

    public Integer getSodAcceptedRiskLevel() {
        return sodAcceptedRiskLevel;
    }

    public void setSodAcceptedRiskLevel(Integer sodAcceptedRiskLevel) {
        this.sodAcceptedRiskLevel = sodAcceptedRiskLevel;
    }

    public Integer getSodFixedManuallyRiskLevel() {
        return sodFixedManuallyRiskLevel;
    }

    public void setSodFixedManuallyRiskLevel(Integer sodFixedManuallyRiskLevel) {
        this.sodFixedManuallyRiskLevel = sodFixedManuallyRiskLevel;
    }

    public Integer getSodRemediationRequestedRiskLevel() {
        return sodRemediationRequestedRiskLevel;
    }

    public void setSodRemediationRequestedRiskLevel(Integer sodRemediationRequestedRiskLevel) {
        this.sodRemediationRequestedRiskLevel = sodRemediationRequestedRiskLevel;
    }

    public Integer getDefaultProvisioningMethodRiskLevel() {
        return defaultProvisioningMethodRiskLevel;
    }

    public void setDefaultProvisioningMethodRiskLevel(Integer defaultProvisioningMethodRiskLevel) {
        this.defaultProvisioningMethodRiskLevel = defaultProvisioningMethodRiskLevel;
    }

    /**
     * JAXB derives the XML element name from this getter and setter pair. Renaming them, or the
     * field, changes the element this value maps to.
     */
    public Integer getReconcilationRiskLevel() {
        return reconcilationRiskLevel;
    }

    public void setReconcilationRiskLevel(Integer reconcilationRiskLevel) {
        this.reconcilationRiskLevel = reconcilationRiskLevel;
    }

    public Integer getDirectProvisioningRiskLevel() {
        return directProvisioningRiskLevel;
    }

    public void setDirectProvisioningRiskLevel(Integer directProvisioningRiskLevel) {
        this.directProvisioningRiskLevel = directProvisioningRiskLevel;
    }

    public Integer getRequestProvisioningRiskLevel() {
        return requestProvisioningRiskLevel;
    }

    public void setRequestProvisioningRiskLevel(Integer requestProvisioningRiskLevel) {
        this.requestProvisioningRiskLevel = requestProvisioningRiskLevel;
    }

    public Integer getAccessPolicyProvisioningRiskLevel() {
        return accessPolicyProvisioningRiskLevel;
    }

    public void setAccessPolicyProvisioningRiskLevel(Integer accessPolicyProvisioningRiskLevel) {
        this.accessPolicyProvisioningRiskLevel = accessPolicyProvisioningRiskLevel;
    }

    public Integer getRuleBasedProvisioningRiskLevel() {
        return ruleBasedProvisioningRiskLevel;
    }

    public void setRuleBasedProvisioningRiskLevel(Integer ruleBasedProvisioningRiskLevel) {
        this.ruleBasedProvisioningRiskLevel = ruleBasedProvisioningRiskLevel;
    }

    public Integer getApHarvestedProvisioningRiskLevel() {
        return apHarvestedProvisioningRiskLevel;
    }

    public void setApHarvestedProvisioningRiskLevel(Integer apHarvestedProvisioningRiskLevel) {
        this.apHarvestedProvisioningRiskLevel = apHarvestedProvisioningRiskLevel;
    }

    public Integer getLastCertificationStatusCertified() {
        return lastCertificationStatusCertified;
    }

    public void setLastCertificationStatusCertified(Integer lastCertificationStatusCertified) {
        this.lastCertificationStatusCertified = lastCertificationStatusCertified;
    }

    public Integer getLastCertificationStatusAbstain() {
        return lastCertificationStatusAbstain;
    }

    public void setLastCertificationStatusAbstain(Integer lastCertificationStatusAbstain) {
        this.lastCertificationStatusAbstain = lastCertificationStatusAbstain;
    }

    public Integer getLastCertificationStatusExceptionAllowed() {
        return lastCertificationStatusExceptionAllowed;
    }

    public void setLastCertificationStatusExceptionAllowed(Integer lastCertificationStatusExceptionAllowed) {
        this.lastCertificationStatusExceptionAllowed = lastCertificationStatusExceptionAllowed;
    }

    public Integer getLastCertificationStatusRevoked() {
        return lastCertificationStatusRevoked;
    }

    public void setLastCertificationStatusRevoked(Integer lastCertificationStatusRevoked) {
        this.lastCertificationStatusRevoked = lastCertificationStatusRevoked;
    }

    public Integer getLastCertificationStatusNeverCertified() {
        return lastCertificationStatusNeverCertified;
    }

    public void setLastCertificationStatusNeverCertified(Integer lastCertificationStatusNeverCertified) {
        this.lastCertificationStatusNeverCertified = lastCertificationStatusNeverCertified;
    }
}
