/*
 * Serializable identity record built on AbstractEntity: a status, contact, address and job
 * details, names, audit fields, manager and organization ids, a locale, free-form extra attributes
 * and custom properties, risk summaries and high-risk flags, plus the user's accounts, roles and
 * role grants. Every accessor stores or returns the given value with no checks or derivation, so
 * related fields such as the name parts, the roles and roleGrants lists, or the overall and
 * per-kind risk summaries agree only if callers keep them so.
 */
package oracle.iam.oimcommon.vo;

import oracle.idm.common.ipf.api.vo.UserStatus;

import java.util.Locale;

import oracle.iam.oimcommon.vo.base.AbstractEntity;
import java.util.Map;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * User.
 */
public class User extends AbstractEntity {

    /**
     * Fixed version id; changing it stops previously serialized users from deserializing.
     */
    private static final long serialVersionUID = 1L;

    /** Status of an identity. */
    public enum UserStatus {
        /**
         * Constant names are case-sensitive: UserStatus.valueOf("Active") returns this constant
         * while valueOf("ACTIVE") throws IllegalArgumentException; ordinal() is 0 here and 1 for
         * Disabled, so reordering the constants changes their ordinals.
         */
        Active,
        Disabled
    }

    /**
     * Inside this class the simple name UserStatus means the nested enum above, which shadows the
     * imported type of the same name, so status, getStatus and setStatus all use User.UserStatus;
     * outside code must name that type to call setStatus.
     */
    private UserStatus status;

    /**
     * Account objects held by reference; null until set, as with every list here.
     */
    private List<Account> accounts;

    /**
     * Full Role objects, kept apart from roleGrants, which records per-grant details; setting one
     * list leaves the other unchanged.
     */
    private List<Role> roles;

    private String userName;

    private String email;

    private String phoneNumber;

    private String employeeId;

    private Date createDate;

    private Date updateDate;

    /**
     * Audit users are Strings here, as in Role and Policy, unlike the Long ids in RoleGrant.
     */
    private String createdBy;

    private String updatedBy;

    private String country;

    private String stateOrProvince;

    private String city;

    private String street;

    private String postalCode;

    private String location;

    private String title;

    private String office;

    /**
     * A bare Long id; no Organization object is held, so callers look the organization up
     * themselves.
     */
    private Long organizationId;

    private String departmentNumber;

    private String generationQualifier;

    /**
     * Stored on its own; commonName and displayName are not built from firstName, middleName and
     * lastName by this class.
     */
    private String commonName;

    private Date hireDate;

    /**
     * Separate from status; a Disabled status does not set this flag, nor does this flag change
     * status.
     */
    private Boolean accountLocked;

    /**
     * Extra attributes keyed by name with Object values, so readers cast each value; the map is
     * stored by reference.
     */
    private Map<String, Object> udfMap;

    /**
     * A bare Long id of the manager, not a User object, so resolving the manager needs a separate
     * lookup.
     */
    private Long managerId;

    /**
     * The overall summary risk is stored as given, not computed from roleSummaryRisk,
     * accountSummaryRisk or entitlementSummaryRisk; each is an Integer and null until set.
     */
    private Integer summaryRisk;

    private Integer roleSummaryRisk;

    private Integer accountSummaryRisk;

    private Integer entitlementSummaryRisk;

    private String firstName;

    private String lastName;

    private String middleName;

    private String employeeType;

    private String jobCode;

    /**
     * A raw List, so elements are untyped Objects; assigning it to a typed list compiles only with
     * an unchecked warning, and element casts may fail at run time.
     */
    private List customProperties;

    /**
     * Null until set; no default locale is applied here.
     */
    private Locale locale;

    private String displayName;

    /**
     * Per-grant records such as rule key, provisioning method and risks for this user's roles; see
     * roles for the plain list.
     */
    private List<RoleGrant> roleGrants;

    /**
     * Separate from updateDate; setting either leaves the other as it was.
     */
    private Date riskUpdateDate;

    /**
     * The five high-risk flags are Booleans, so each may be null as well as true or false; callers
     * set them, and they are not derived from the summary risk values.
     */
    private Boolean hasHighRiskEntitlement;

    private Boolean hasHighRiskResource;

    private Boolean hasHighRiskProvMeth;

    private Boolean hasHighRiskRole;

    private Boolean hasHighRiskSod;

    public UserStatus getStatus() {
        return status;
    }

    public void setStatus(UserStatus status) {
        this.status = status;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStateOrProvince() {
        return stateOrProvince;
    }

    public void setStateOrProvince(String stateOrProvince) {
        this.stateOrProvince = stateOrProvince;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public String getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(String departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public String getGenerationQualifier() {
        return generationQualifier;
    }

    public void setGenerationQualifier(String generationQualifier) {
        this.generationQualifier = generationQualifier;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public Date getHireDate() {
        return hireDate;
    }

    public void setHireDate(Date hireDate) {
        this.hireDate = hireDate;
    }

    /**
     * Returns the Boolean as stored, so it may be null; unboxing it in a condition throws
     * NullPointerException when unset.
     */
    public Boolean getAccountLocked() {
        return accountLocked;
    }

    public void setAccountLocked(Boolean accountLocked) {
        this.accountLocked = accountLocked;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }

    public Long getManagerId() {
        return managerId;
    }

    public void setManagerId(Long managerId) {
        this.managerId = managerId;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    public Integer getRoleSummaryRisk() {
        return roleSummaryRisk;
    }

    public void setRoleSummaryRisk(Integer roleSummaryRisk) {
        this.roleSummaryRisk = roleSummaryRisk;
    }

    public Integer getAccountSummaryRisk() {
        return accountSummaryRisk;
    }

    public void setAccountSummaryRisk(Integer accountSummaryRisk) {
        this.accountSummaryRisk = accountSummaryRisk;
    }

    public Integer getEntitlementSummaryRisk() {
        return entitlementSummaryRisk;
    }

    public void setEntitlementSummaryRisk(Integer entitlementSummaryRisk) {
        this.entitlementSummaryRisk = entitlementSummaryRisk;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public String getJobCode() {
        return jobCode;
    }

    public void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    /**
     * Returns the raw list itself, so element types are unchecked and changes made through it are
     * seen by this user.
     */
    public List getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(List customProperties) {
        this.customProperties = customProperties;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<RoleGrant> getRoleGrants() {
        return roleGrants;
    }

    public void setRoleGrants(List<RoleGrant> roleGrants) {
        this.roleGrants = roleGrants;
    }

    public Date getRiskUpdateDate() {
        return riskUpdateDate;
    }

    public void setRiskUpdateDate(Date riskUpdateDate) {
        this.riskUpdateDate = riskUpdateDate;
    }

    public Boolean getHasHighRiskEntitlement() {
        return hasHighRiskEntitlement;
    }

    public void setHasHighRiskEntitlement(Boolean hasHighRiskEntitlement) {
        this.hasHighRiskEntitlement = hasHighRiskEntitlement;
    }

    public Boolean getHasHighRiskResource() {
        return hasHighRiskResource;
    }

    public void setHasHighRiskResource(Boolean hasHighRiskResource) {
        this.hasHighRiskResource = hasHighRiskResource;
    }

    public Boolean getHasHighRiskProvMeth() {
        return hasHighRiskProvMeth;
    }

    public void setHasHighRiskProvMeth(Boolean hasHighRiskProvMeth) {
        this.hasHighRiskProvMeth = hasHighRiskProvMeth;
    }

    public Boolean getHasHighRiskRole() {
        return hasHighRiskRole;
    }

    public void setHasHighRiskRole(Boolean hasHighRiskRole) {
        this.hasHighRiskRole = hasHighRiskRole;
    }

    public Boolean getHasHighRiskSod() {
        return hasHighRiskSod;
    }

    public void setHasHighRiskSod(Boolean hasHighRiskSod) {
        this.hasHighRiskSod = hasHighRiskSod;
    }
}
