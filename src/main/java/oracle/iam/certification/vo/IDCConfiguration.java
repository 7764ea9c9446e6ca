/*
 * Holds the settings of one certification configuration as a mutable bean that JAXB can bind to
 * XML through its root-element annotation and that Java serialization can copy. Every property is
 * a private field behind a getter and setter that store and return the value as given, with no
 * checks, defaults or conversions, so checking ranges and combinations is up to whoever reads the
 * object. The only logic is the static check on a composite name, which a caller applies to the
 * value from getCompositeName.
 */
package oracle.iam.certification.vo;

import javax.xml.bind.annotation.XmlRootElement;
import java.util.List;
import java.io.Serializable;

/**
 * IDCConfiguration.
 */
@XmlRootElement
public class IDCConfiguration implements Serializable {

    /**
     * While this stays 1, Java serialization accepts streams written with fewer fields and reads
     * any missing field as its default, false or null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive boolean flags like this one start false on a new instance and can't be null, so an
     * unset flag and an explicit false look the same to a reader.
     */
    private boolean hierarchical;

    /**
     * Boxed Integer and Long settings start null, which lets a reader tell an unset value from
     * zero; unboxing one into an int or long without a null check throws NullPointerException.
     */
    private Integer hierarchyDepth;

    /**
     * This and the other Integer option fields accept any int or null; nothing in this class gives
     * their values a meaning or a range.
     */
    private Integer entitlementOption;

    private Integer includeActiveUsersAndAccounts;

    private boolean allowMultipleP1PrimaryReviewers;

    private boolean allowMultiPhase;

    private boolean disallowSelfCertification;

    private Long alternateCertifierId;

    private boolean passwordRequiredToCompleteCertification;

    private boolean allowDelegation;

    /**
     * Callers pass this value to isLegacyComposite, so a null or blank name here makes that check
     * return true.
     */
    private String compositeName;

    private boolean allowReassignment;

    private boolean allowPhaseTwo;

    private boolean allowFinalReview;

    private boolean allowMultipleOpenPerBu;

    private boolean allowAutoClaim;

    private boolean skipRoleOwnerStep1;

    private boolean certifyRolePolicies;

    private boolean certifyRoleMembers;

    private Integer certifyResourceOptions;

    private boolean certifyAccountsWithNoAttributes;

    private Integer certifyDataOwnerEntitlements;

    private Integer certifyApplicationInstanceOptions;

    /**
     * A raw List, so the compiler doesn't fix the element type; the setter keeps the caller's list
     * itself, not a copy, and the getter returns that same list, so changes made through either
     * reference show up in this object.
     */
    private List selectedAppInstanceIds;

    private boolean certifyUsersWithNoAccounts;

    private Integer certifyUserRoles;

    /**
     * Shared the same way as selectedAppInstanceIds: the list reference is stored and returned as
     * is.
     */
    private List selectedRoleIds;

    /**
     * Also a raw List held by reference, null until set.
     */
    private List selectedEntitlementIds;

    private Integer certifyRoleOptions;

    private Integer certifyUsers;

    /**
     * Stored apart from allowMultipleP1PrimaryReviewers; the class never reconciles the two flags.
     */
    private boolean allowMultipleCertifiers;

    private boolean automaticDeprovisioningEnabled;

    public boolean isHierarchical() {
        return hierarchical;
    }

    /**
     * Setters here overwrite the field unconditionally and return void, so calls can't be chained
     * and the last call wins.
     */
    public void setHierarchical(boolean hierarchical) {
        this.hierarchical = hierarchical;
    }

    public Integer getHierarchyDepth() {
        return hierarchyDepth;
    }

    public void setHierarchyDepth(Integer hierarchyDepth) {
        this.hierarchyDepth = hierarchyDepth;
    }

    public Integer getEntitlementOption() {
        return entitlementOption;
    }

    public void setEntitlementOption(Integer entitlementOption) {
        this.entitlementOption = entitlementOption;
    }

    public Integer getIncludeActiveUsersAndAccounts() {
        return includeActiveUsersAndAccounts;
    }

    public void setIncludeActiveUsersAndAccounts(Integer includeActiveUsersAndAccounts) {
        this.includeActiveUsersAndAccounts = includeActiveUsersAndAccounts;
    }

    public boolean isAllowMultipleP1PrimaryReviewers() {
        return allowMultipleP1PrimaryReviewers;
    }

    public void setAllowMultipleP1PrimaryReviewers(boolean allowMultipleP1PrimaryReviewers) {
        this.allowMultipleP1PrimaryReviewers = allowMultipleP1PrimaryReviewers;
    }

    public boolean isAllowMultiPhase() {
        return allowMultiPhase;
    }

    public void setAllowMultiPhase(boolean allowMultiPhase) {
        this.allowMultiPhase = allowMultiPhase;
    }

    public boolean isDisallowSelfCertification() {
        return disallowSelfCertification;
    }

    public void setDisallowSelfCertification(boolean disallowSelfCertification) {
        this.disallowSelfCertification = disallowSelfCertification;
    }

    public Long getAlternateCertifierId() {
        return alternateCertifierId;
    }

    public void setAlternateCertifierId(Long alternateCertifierId) {
        this.alternateCertifierId = alternateCertifierId;
    }

    public boolean isPasswordRequiredToCompleteCertification() {
        return passwordRequiredToCompleteCertification;
    }

    public void setPasswordRequiredToCompleteCertification(boolean passwordRequiredToCompleteCertification) {
        this.passwordRequiredToCompleteCertification = passwordRequiredToCompleteCertification;
    }

    public boolean isAllowDelegation() {
        return allowDelegation;
    }

    public void setAllowDelegation(boolean allowDelegation) {
        this.allowDelegation = allowDelegation;
    }

    public String getCompositeName() {
        return compositeName;
    }

    public void setCompositeName(String compositeName) {
        this.compositeName = compositeName;
    }

    public boolean isAllowReassignment() {
        return allowReassignment;
    }

    public void setAllowReassignment(boolean allowReassignment) {
        this.allowReassignment = allowReassignment;
    }

    public boolean isAllowPhaseTwo() {
        return allowPhaseTwo;
    }

    public void setAllowPhaseTwo(boolean allowPhaseTwo) {
        this.allowPhaseTwo = allowPhaseTwo;
    }

    public boolean isAllowFinalReview() {
        return allowFinalReview;
    }

    public void setAllowFinalReview(boolean allowFinalReview) {
        this.allowFinalReview = allowFinalReview;
    }

    public boolean isAllowMultipleOpenPerBu() {
        return allowMultipleOpenPerBu;
    }

    public void setAllowMultipleOpenPerBu(boolean allowMultipleOpenPerBu) {
        this.allowMultipleOpenPerBu = allowMultipleOpenPerBu;
    }

    public boolean isAllowAutoClaim() {
        return allowAutoClaim;
    }

    public void setAllowAutoClaim(boolean allowAutoClaim) {
        this.allowAutoClaim = allowAutoClaim;
    }

    public boolean isSkipRoleOwnerStep1() {
        return skipRoleOwnerStep1;
    }

    public void setSkipRoleOwnerStep1(boolean skipRoleOwnerStep1) {
        this.skipRoleOwnerStep1 = skipRoleOwnerStep1;
    }

    public boolean isCertifyRolePolicies() {
        return certifyRolePolicies;
    }

    public void setCertifyRolePolicies(boolean certifyRolePolicies) {
        this.certifyRolePolicies = certifyRolePolicies;
    }

    public boolean isCertifyRoleMembers() {
        return certifyRoleMembers;
    }

    public void setCertifyRoleMembers(boolean certifyRoleMembers) {
        this.certifyRoleMembers = certifyRoleMembers;
    }

    public Integer getCertifyResourceOptions() {
        return certifyResourceOptions;
    }

    public void setCertifyResourceOptions(Integer certifyResourceOptions) {
        this.certifyResourceOptions = certifyResourceOptions;
    }

    public boolean isCertifyAccountsWithNoAttributes() {
        return certifyAccountsWithNoAttributes;
    }

    public void setCertifyAccountsWithNoAttributes(boolean certifyAccountsWithNoAttributes) {
        this.certifyAccountsWithNoAttributes = certifyAccountsWithNoAttributes;
    }

    public Integer getCertifyDataOwnerEntitlements() {
        return certifyDataOwnerEntitlements;
    }

    public void setCertifyDataOwnerEntitlements(Integer certifyDataOwnerEntitlements) {
        this.certifyDataOwnerEntitlements = certifyDataOwnerEntitlements;
    }

    public Integer getCertifyApplicationInstanceOptions() {
        return certifyApplicationInstanceOptions;
    }

    public void setCertifyApplicationInstanceOptions(Integer certifyApplicationInstanceOptions) {
        this.certifyApplicationInstanceOptions = certifyApplicationInstanceOptions;
    }

    public List getSelectedAppInstanceIds() {
        return selectedAppInstanceIds;
    }

    public void setSelectedAppInstanceIds(List selectedAppInstanceIds) {
        this.selectedAppInstanceIds = selectedAppInstanceIds;
    }

    public boolean isCertifyUsersWithNoAccounts() {
        return certifyUsersWithNoAccounts;
    }

    public void setCertifyUsersWithNoAccounts(boolean certifyUsersWithNoAccounts) {
        this.certifyUsersWithNoAccounts = certifyUsersWithNoAccounts;
    }

    public Integer getCertifyUserRoles() {
        return certifyUserRoles;
    }

    public void setCertifyUserRoles(Integer certifyUserRoles) {
        this.certifyUserRoles = certifyUserRoles;
    }

    public List getSelectedRoleIds() {
        return selectedRoleIds;
    }

    public void setSelectedRoleIds(List selectedRoleIds) {
        this.selectedRoleIds = selectedRoleIds;
    }

    /**
     * Returns the stored list itself, or null if none was set, so a caller that iterates it should
     * check for null first.
     */
    public List getSelectedEntitlementIds() {
        return selectedEntitlementIds;
    }

    public void setSelectedEntitlementIds(List selectedEntitlementIds) {
        this.selectedEntitlementIds = selectedEntitlementIds;
    }

    public Integer getCertifyRoleOptions() {
        return certifyRoleOptions;
    }

    public void setCertifyRoleOptions(Integer certifyRoleOptions) {
        this.certifyRoleOptions = certifyRoleOptions;
    }

    public Integer getCertifyUsers() {
        return certifyUsers;
    }

    public void setCertifyUsers(Integer certifyUsers) {
        this.certifyUsers = certifyUsers;
    }

    public boolean isAllowMultipleCertifiers() {
        return allowMultipleCertifiers;
    }

    public void setAllowMultipleCertifiers(boolean allowMultipleCertifiers) {
        this.allowMultipleCertifiers = allowMultipleCertifiers;
    }

    public boolean isAutomaticDeprovisioningEnabled() {
        return automaticDeprovisioningEnabled;
    }

    public void setAutomaticDeprovisioningEnabled(boolean automaticDeprovisioningEnabled) {
        this.automaticDeprovisioningEnabled = automaticDeprovisioningEnabled;
    }

    private boolean includeAccessPolicyGrants;

    /**
     * Null until set; nothing links this reviewer type to allowPhaseTwo, so setting either one
     * never changes the other.
     */
    private Integer phaseTwoReviewerType;

    public boolean isIncludeAccessPolicyGrants() {
        return includeAccessPolicyGrants;
    }

    public void setIncludeAccessPolicyGrants(boolean includeAccessPolicyGrants) {
        this.includeAccessPolicyGrants = includeAccessPolicyGrants;
    }

    public Integer getPhaseTwoReviewerType() {
        return phaseTwoReviewerType;
    }

    public void setPhaseTwoReviewerType(Integer phaseTwoReviewerType) {
        this.phaseTwoReviewerType = phaseTwoReviewerType;
    }

    /**
     * Whether the review tasks run on a legacy composite, one that takes no certification state
     * from the tasks: a configuration that names no composite.
     */
    public static boolean isLegacyComposite(String compositeName) {
        // Static, so it reads the name passed in rather than this object's field. trim drops
        // leading and trailing whitespace, so null gives true, "   " trims to length 0 and gives
        // true, and " x " trims to "x" of length 1 and gives false.
        return compositeName == null || compositeName.trim().length() == 0;
    }

    /**
     * Read through iscertifyOnlyAccountsFromCertifiableResourceTypes and written through
     * setCertifyOnlyAccountsFromCertifiableResourceTypes; code that finds accessors by name must
     * use these exact spellings.
     */
    private boolean certifyOnlyAccountsFromCertifiableResourceTypes;

    public boolean iscertifyOnlyAccountsFromCertifiableResourceTypes() {
        return certifyOnlyAccountsFromCertifiableResourceTypes;
    }

    public void setCertifyOnlyAccountsFromCertifiableResourceTypes(boolean certifyOnlyAccountsFromCertifiableResourceTypes) {
        this.certifyOnlyAccountsFromCertifiableResourceTypes = certifyOnlyAccountsFromCertifiableResourceTypes;
    }
}
