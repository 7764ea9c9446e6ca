/*
 * Holds a snapshot of one user for certification review. It carries identifiers, name, contact and
 * address data, lifecycle dates, organisation and approver fields, twenty custom properties, risk
 * scores, certification decision fields, and nested accounts and roles. Nearly every method is a
 * plain getter or setter over one field, storing references such as lists, maps and Dates as
 * given. The one piece of logic, isSnapshotEquivalent, walks a fixed subset of these fields with
 * Objects.equals and reports whether two instances match on all of them. IDCRoleUser extends this
 * class and inherits that comparison unchanged.
 */
package oracle.iam.certification.vo;

import oracle.iam.oimcommon.vo.User;

import oracle.iam.certification.vo.CertificationConstants.PhaseDecisionConflict;

import java.util.Objects;
import java.util.Map;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCUser.
 */
public class IDCUser extends AbstractDomainObject {

    /**
     * Java serialization checks this value for each class in the hierarchy, so changing it also
     * stops previously serialized IDCRoleUser instances from deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Reached through getUDFData and setUDFData and not part of isSnapshotEquivalent, so two users
     * differing only in these values still compare as equivalent.
     */
    private Map<String, Object> uDFData;

    /**
     * Left out of isSnapshotEquivalent, which matches on iamUserId instead; two records with
     * different id values but the same iamUserId and other compared fields count as equivalent.
     */
    private Long id;

    /**
     * First field compared by isSnapshotEquivalent; a mismatch here ends the check at once because
     * the && chain short-circuits.
     */
    private Long iamUserId;

    /**
     * Compared with firstName, lastName and middleName in isSnapshotEquivalent; String.equals is
     * exact, so a change only in letter case still counts as a difference.
     */
    private String userName;

    private String firstName;

    private String lastName;

    private String middleName;

    /**
     * The address fields from street through countryOrRegion, and the contact fields from fax
     * through officeName, all take part in isSnapshotEquivalent.
     */
    private String street;

    private String city;

    private String stateOrProvince;

    private String zipOrPostalCode;

    private String countryOrRegion;

    private String fax;

    private String phone;

    private String extension;

    private String mobile;

    private String pager;

    private String title;

    private String primaryEmail;

    private String secondaryEmail;

    private String officeName;

    /**
     * Neither description nor comments takes part in isSnapshotEquivalent.
     */
    private String description;

    private String comments;

    /**
     * The four status dates are compared in isSnapshotEquivalent through Date.equals, which
     * matches only equal millisecond values, so two Dates one millisecond apart make the snapshots
     * differ.
     */
    private Date suspendedDate;

    private Date enabledDate;

    private Date disabledDate;

    private Date deletedDate;

    /**
     * Free text not compared by isSnapshotEquivalent.
     */
    private String userData;

    private String employeeId;

    /**
     * All twenty customProperty fields take part in isSnapshotEquivalent, unlike the raw
     * customProperties list declared further down.
     */
    private String customProperty1;

    private String customProperty2;

    private String customProperty3;

    private String customProperty4;

    private String customProperty5;

    private String customProperty6;

    private String customProperty7;

    private String customProperty8;

    private String customProperty9;

    private String customProperty10;

    private String customProperty11;

    private String customProperty12;

    private String customProperty13;

    private String customProperty14;

    private String customProperty15;

    private String customProperty16;

    private String customProperty17;

    private String customProperty18;

    private String customProperty19;

    private String customProperty20;

    /**
     * createUser, updateUser, createDate and updateDate are outside isSnapshotEquivalent, so the
     * same user data saved again with a new update time keeps the snapshots equivalent.
     */
    private String createUser;

    private String updateUser;

    private Date createDate;

    private Date updateDate;

    private String employeeType;

    private String serviceDeskTicketNumber;

    /**
     * startDate and endDate are compared by isSnapshotEquivalent in the same millisecond-exact way
     * as the status dates.
     */
    private Date startDate;

    private Date endDate;

    private String manager;

    /**
     * businessApprover, technicalApprover, delegate, jobCodes and serviceDeskTicketNumber are all
     * outside isSnapshotEquivalent, while manager, location, employeeId and employeeType are
     * inside it.
     */
    private String businessApprover;

    private String technicalApprover;

    private String delegate;

    private String location;

    private String jobCodes;

    /**
     * The four risk scores are compared as boxed Integers through Objects.equals, which compares
     * values, so two separately created Integer objects holding 700 match even where == would not.
     */
    private Integer summaryRisk;

    private Integer roleSummaryRisk;

    private Integer entitlementSummaryRisk;

    private Integer accountSummaryRisk;

    /**
     * organizationName and department are compared as exact strings; the numeric organizationId is
     * not compared at all.
     */
    private String organizationName;

    private String department;

    /**
     * generationQualifier and commonName are not compared by isSnapshotEquivalent.
     */
    private String generationQualifier;

    private String commonName;

    /**
     * Boxed, so null when unknown; isSnapshotEquivalent treats null and false as different values.
     */
    private Boolean accountLocked;

    /**
     * Not compared by isSnapshotEquivalent.
     */
    private Integer worksForMe;

    /**
     * certificationId and the decision fields certificationComments, certifiedBy,
     * certificationDate and certified are all outside isSnapshotEquivalent, so the same user
     * captured in two certifications can match.
     */
    private Long certificationId;

    private String certificationComments;

    /**
     * reportsToUserId and managerId are left out of isSnapshotEquivalent, which compares the
     * manager string instead; a changed manager id with the same manager text leaves two snapshots
     * equivalent.
     */
    private Long reportsToUserId;

    private String certifiedBy;

    private Date certificationDate;

    /**
     * Stored by reference and not compared, so snapshot equivalence says nothing about whether two
     * users hold the same accounts.
     */
    private List<IDCAccount> accounts;

    /**
     * Not compared, while the first, middle and last names are, so two users with equal name parts
     * but different fullName text still match.
     */
    private String fullName;

    /**
     * Like accounts, this list is stored by reference and is outside the comparison.
     */
    private List<IDCUserRole> roles;

    private Long organizationId;

    private Long managerId;

    /**
     * Not compared by isSnapshotEquivalent.
     */
    private Date srmUpdateDate;

    private Integer certified;

    /**
     * Stored by reference through its setter and not compared by isSnapshotEquivalent.
     */
    private UserCertificationStats certificationStats;

    /**
     * The accessor names use UDFData, so bean introspection derives the property name UDFData from
     * them rather than the field name uDFData.
     */
    public Map<String, Object> getUDFData() {
        return uDFData;
    }

    public void setUDFData(Map<String, Object> uDFData) {
        this.uDFData = uDFData;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIamUserId() {
        return iamUserId;
    }

    public void setIamUserId(Long iamUserId) {
        this.iamUserId = iamUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStateOrProvince() {
        return stateOrProvince;
    }

    public void setStateOrProvince(String stateOrProvince) {
        this.stateOrProvince = stateOrProvince;
    }

    public String getZipOrPostalCode() {
        return zipOrPostalCode;
    }

    public void setZipOrPostalCode(String zipOrPostalCode) {
        this.zipOrPostalCode = zipOrPostalCode;
    }

    public String getCountryOrRegion() {
        return countryOrRegion;
    }

    public void setCountryOrRegion(String countryOrRegion) {
        this.countryOrRegion = countryOrRegion;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPager() {
        return pager;
    }

    public void setPager(String pager) {
        this.pager = pager;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public String getSecondaryEmail() {
        return secondaryEmail;
    }

    public void setSecondaryEmail(String secondaryEmail) {
        this.secondaryEmail = secondaryEmail;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Date getSuspendedDate() {
        return suspendedDate;
    }

    public void setSuspendedDate(Date suspendedDate) {
        this.suspendedDate = suspendedDate;
    }

    public Date getEnabledDate() {
        return enabledDate;
    }

    public void setEnabledDate(Date enabledDate) {
        this.enabledDate = enabledDate;
    }

    public Date getDisabledDate() {
        return disabledDate;
    }

    public void setDisabledDate(Date disabledDate) {
        this.disabledDate = disabledDate;
    }

    public Date getDeletedDate() {
        return deletedDate;
    }

    public void setDeletedDate(Date deletedDate) {
        this.deletedDate = deletedDate;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getCustomProperty1() {
        return customProperty1;
    }

    public void setCustomProperty1(String customProperty1) {
        this.customProperty1 = customProperty1;
    }

    public String getCustomProperty2() {
        return customProperty2;
    }

    public void setCustomProperty2(String customProperty2) {
        this.customProperty2 = customProperty2;
    }

    public String getCustomProperty3() {
        return customProperty3;
    }

    public void setCustomProperty3(String customProperty3) {
        this.customProperty3 = customProperty3;
    }

    public String getCustomProperty4() {
        return customProperty4;
    }

    public void setCustomProperty4(String customProperty4) {
        this.customProperty4 = customProperty4;
    }

    public String getCustomProperty5() {
        return customProperty5;
    }

    public void setCustomProperty5(String customProperty5) {
        this.customProperty5 = customProperty5;
    }

    public String getCustomProperty6() {
        return customProperty6;
    }

    public void setCustomProperty6(String customProperty6) {
        this.customProperty6 = customProperty6;
    }

    public String getCustomProperty7() {
        return customProperty7;
    }

    public void setCustomProperty7(String customProperty7) {
        this.customProperty7 = customProperty7;
    }

    public String getCustomProperty8() {
        return customProperty8;
    }

    public void setCustomProperty8(String customProperty8) {
        this.customProperty8 = customProperty8;
    }

    public String getCustomProperty9() {
        return customProperty9;
    }

    public void setCustomProperty9(String customProperty9) {
        this.customProperty9 = customProperty9;
    }

    public String getCustomProperty10() {
        return customProperty10;
    }

    public void setCustomProperty10(String customProperty10) {
        this.customProperty10 = customProperty10;
    }

    public String getCustomProperty11() {
        return customProperty11;
    }

    public void setCustomProperty11(String customProperty11) {
        this.customProperty11 = customProperty11;
    }

    public String getCustomProperty12() {
        return customProperty12;
    }

    public void setCustomProperty12(String customProperty12) {
        this.customProperty12 = customProperty12;
    }

    public String getCustomProperty13() {
        return customProperty13;
    }

    public void setCustomProperty13(String customProperty13) {
        this.customProperty13 = customProperty13;
    }

    public String getCustomProperty14() {
        return customProperty14;
    }

    public void setCustomProperty14(String customProperty14) {
        this.customProperty14 = customProperty14;
    }

    public String getCustomProperty15() {
        return customProperty15;
    }

    public void setCustomProperty15(String customProperty15) {
        this.customProperty15 = customProperty15;
    }

    public String getCustomProperty16() {
        return customProperty16;
    }

    public void setCustomProperty16(String customProperty16) {
        this.customProperty16 = customProperty16;
    }

    public String getCustomProperty17() {
        return customProperty17;
    }

    public void setCustomProperty17(String customProperty17) {
        this.customProperty17 = customProperty17;
    }

    public String getCustomProperty18() {
        return customProperty18;
    }

    public void setCustomProperty18(String customProperty18) {
        this.customProperty18 = customProperty18;
    }

    public String getCustomProperty19() {
        return customProperty19;
    }

    public void setCustomProperty19(String customProperty19) {
        this.customProperty19 = customProperty19;
    }

    public String getCustomProperty20() {
        return customProperty20;
    }

    public void setCustomProperty20(String customProperty20) {
        this.customProperty20 = customProperty20;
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

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public String getServiceDeskTicketNumber() {
        return serviceDeskTicketNumber;
    }

    public void setServiceDeskTicketNumber(String serviceDeskTicketNumber) {
        this.serviceDeskTicketNumber = serviceDeskTicketNumber;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getBusinessApprover() {
        return businessApprover;
    }

    public void setBusinessApprover(String businessApprover) {
        this.businessApprover = businessApprover;
    }

    public String getTechnicalApprover() {
        return technicalApprover;
    }

    public void setTechnicalApprover(String technicalApprover) {
        this.technicalApprover = technicalApprover;
    }

    public String getDelegate() {
        return delegate;
    }

    public void setDelegate(String delegate) {
        this.delegate = delegate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getJobCodes() {
        return jobCodes;
    }

    public void setJobCodes(String jobCodes) {
        this.jobCodes = jobCodes;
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

    public Integer getEntitlementSummaryRisk() {
        return entitlementSummaryRisk;
    }

    public void setEntitlementSummaryRisk(Integer entitlementSummaryRisk) {
        this.entitlementSummaryRisk = entitlementSummaryRisk;
    }

    public Integer getAccountSummaryRisk() {
        return accountSummaryRisk;
    }

    public void setAccountSummaryRisk(Integer accountSummaryRisk) {
        this.accountSummaryRisk = accountSummaryRisk;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public Boolean getAccountLocked() {
        return accountLocked;
    }

    public void setAccountLocked(Boolean accountLocked) {
        this.accountLocked = accountLocked;
    }

    public Integer getWorksForMe() {
        return worksForMe;
    }

    public void setWorksForMe(Integer worksForMe) {
        this.worksForMe = worksForMe;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public String getCertificationComments() {
        return certificationComments;
    }

    public void setCertificationComments(String certificationComments) {
        this.certificationComments = certificationComments;
    }

    public Long getReportsToUserId() {
        return reportsToUserId;
    }

    public void setReportsToUserId(Long reportsToUserId) {
        this.reportsToUserId = reportsToUserId;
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

    /**
     * Returns the stored list itself, so adding to or removing from it changes this user's
     * accounts directly.
     */
    public List<IDCAccount> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<IDCAccount> accounts) {
        this.accounts = accounts;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public List<IDCUserRole> getRoles() {
        return roles;
    }

    public void setRoles(List<IDCUserRole> roles) {
        this.roles = roles;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public Long getManagerId() {
        return managerId;
    }

    public void setManagerId(Long managerId) {
        this.managerId = managerId;
    }

    public Date getSrmUpdateDate() {
        return srmUpdateDate;
    }

    public void setSrmUpdateDate(Date srmUpdateDate) {
        this.srmUpdateDate = srmUpdateDate;
    }

    public Integer getCertified() {
        return certified;
    }

    public void setCertified(Integer certified) {
        this.certified = certified;
    }

    public UserCertificationStats getCertificationStats() {
        return certificationStats;
    }

    public void setCertificationStats(UserCertificationStats certificationStats) {
        this.certificationStats = certificationStats;
    }

    /**
     * Compared in isSnapshotEquivalent through its own equals method via Objects.equals.
     */
    private User.UserStatus identityStatus;

    /**
     * Raw List with no element type; it is not compared in isSnapshotEquivalent.
     */
    private List customProperties;

    /**
     * Not part of isSnapshotEquivalent.
     */
    private PhaseDecisionConflict phaseDecisionConflict;

    public User.UserStatus getIdentityStatus() {
        return identityStatus;
    }

    public void setIdentityStatus(User.UserStatus identityStatus) {
        this.identityStatus = identityStatus;
    }

    public List getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(List customProperties) {
        this.customProperties = customProperties;
    }

    public PhaseDecisionConflict getPhaseDecisionConflict() {
        return phaseDecisionConflict;
    }

    public void setPhaseDecisionConflict(PhaseDecisionConflict phaseDecisionConflict) {
        this.phaseDecisionConflict = phaseDecisionConflict;
    }

    /**
     * Whether the other holds the same snapshot of a user, so that one stored snapshot serves both.
     */
    public boolean isSnapshotEquivalent(IDCUser other) {
        // Objects.equals treats two nulls as equal and a null against a value as unequal, so a
        // user whose title is null matches only another with a null title, never one titled
        // Manager. The check returns false for a null argument, true when a user is compared with
        // itself, and stops at the first differing field. A field added to this class is ignored
        // here unless it is appended to the chain, and an IDCRoleUser passed in is compared only
        // on the fields declared in this class.
        return other != null
               && Objects.equals(iamUserId, other.iamUserId)
               && Objects.equals(userName, other.userName)
               && Objects.equals(firstName, other.firstName)
               && Objects.equals(lastName, other.lastName)
               && Objects.equals(middleName, other.middleName)
               && Objects.equals(title, other.title)
               && Objects.equals(primaryEmail, other.primaryEmail)
               && Objects.equals(employeeId, other.employeeId)
               && Objects.equals(employeeType, other.employeeType)
               && Objects.equals(manager, other.manager)
               && Objects.equals(organizationName, other.organizationName)
               && Objects.equals(department, other.department)
               && Objects.equals(location, other.location)
               && Objects.equals(identityStatus, other.identityStatus)
               && Objects.equals(summaryRisk, other.summaryRisk)
               && Objects.equals(roleSummaryRisk, other.roleSummaryRisk)
               && Objects.equals(entitlementSummaryRisk, other.entitlementSummaryRisk)
               && Objects.equals(accountSummaryRisk, other.accountSummaryRisk)
               && Objects.equals(accountLocked, other.accountLocked)
               && Objects.equals(street, other.street)
               && Objects.equals(city, other.city)
               && Objects.equals(stateOrProvince, other.stateOrProvince)
               && Objects.equals(zipOrPostalCode, other.zipOrPostalCode)
               && Objects.equals(countryOrRegion, other.countryOrRegion)
               && Objects.equals(fax, other.fax)
               && Objects.equals(phone, other.phone)
               && Objects.equals(extension, other.extension)
               && Objects.equals(mobile, other.mobile)
               && Objects.equals(pager, other.pager)
               && Objects.equals(secondaryEmail, other.secondaryEmail)
               && Objects.equals(officeName, other.officeName)
               && Objects.equals(suspendedDate, other.suspendedDate)
               && Objects.equals(enabledDate, other.enabledDate)
               && Objects.equals(disabledDate, other.disabledDate)
               && Objects.equals(deletedDate, other.deletedDate)
               && Objects.equals(startDate, other.startDate)
               && Objects.equals(endDate, other.endDate)
               && Objects.equals(customProperty1, other.customProperty1)
               && Objects.equals(customProperty2, other.customProperty2)
               && Objects.equals(customProperty3, other.customProperty3)
               && Objects.equals(customProperty4, other.customProperty4)
               && Objects.equals(customProperty5, other.customProperty5)
               && Objects.equals(customProperty6, other.customProperty6)
               && Objects.equals(customProperty7, other.customProperty7)
               && Objects.equals(customProperty8, other.customProperty8)
               && Objects.equals(customProperty9, other.customProperty9)
               && Objects.equals(customProperty10, other.customProperty10)
               && Objects.equals(customProperty11, other.customProperty11)
               && Objects.equals(customProperty12, other.customProperty12)
               && Objects.equals(customProperty13, other.customProperty13)
               && Objects.equals(customProperty14, other.customProperty14)
               && Objects.equals(customProperty15, other.customProperty15)
               && Objects.equals(customProperty16, other.customProperty16)
               && Objects.equals(customProperty17, other.customProperty17)
               && Objects.equals(customProperty18, other.customProperty18)
               && Objects.equals(customProperty19, other.customProperty19)
               && Objects.equals(customProperty20, other.customProperty20);
    }
}
