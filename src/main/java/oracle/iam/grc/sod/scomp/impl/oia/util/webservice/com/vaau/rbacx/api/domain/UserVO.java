/*
 * Holds one user record as it is exchanged with the SoD web service, and JAXB maps it to and from
 * XML through its fields. Access is by field, so the marshaller reads and writes the fields
 * directly and the getters and setters serve only Java callers. Elements are written in the fixed
 * property order declared on the class, whatever order the fields are set in. Most values sit in
 * JAXBElement wrappers bound by element reference: a null field leaves the element out, while a
 * wrapper holding null can be written as an explicit nil. Dates and the suspended flag are plain
 * values, so for them null only means the element is left out.
 */
package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.ArrayOfString;

/**
 * SoD Web Service Proxy Class
 */


@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserVO", propOrder = {
    "building",
    "businessApprover",
    "city",
    "comments",
    "countryOrRegion",
    "createDate",
    "createUser",
    "customProperties",
    "delegate",
    "deletedDate",
    "department",
    "description",
    "disabledDate",
    "employeeId",
    "employeeType",
    "enabledDate",
    "endDate",
    "extension",
    "fax",
    "firstName",
    "fullName",
    "id",
    "jobCodes",
    "lastName",
    "location",
    "manager",
    "middleName",
    "mobile",
    "name",
    "officeName",
    "pager",
    "phone",
    "primaryEmail",
    "secondaryEmail",
    "serviceDeskTicketNumber",
    "startDate",
    "stateOrProvince",
    "statusKey",
    "street",
    "suspended",
    "suspendedDate",
    "technicalApprover",
    "title",
    "updateDate",
    "updateUser",
    "userData",
    "username",
    "zipOrPostalCode"
})
public class UserVO {

    // Element-reference field: JAXB matches it against the element named building in the domain
    // namespace, so a wrapper stored here must carry that QName; a null field leaves the element
    // out of the marshalled user.
    @XmlElementRef(name = "building", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> building;
    @XmlElementRef(name = "businessApprover", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> businessApprover;
    @XmlElementRef(name = "city", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> city;
    @XmlElementRef(name = "comments", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> comments;
    @XmlElementRef(name = "countryOrRegion", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> countryOrRegion;
    // Plain calendar bound as xs:dateTime with no wrapper, so the XML cannot mark it nil: null
    // drops the element, and an absent element leaves the field null after unmarshalling.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar createDate;
    @XmlElementRef(name = "createUser", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> createUser;
    // Wraps an ArrayOfString rather than a String, so its content is a nested element of its own
    // and not a single text value.
    @XmlElementRef(name = "customProperties", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> customProperties;
    @XmlElementRef(name = "delegate", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> delegate;
    // Same dateTime binding as createDate; null and absent mean the same thing here.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar deletedDate;
    @XmlElementRef(name = "department", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> department;
    @XmlElementRef(name = "description", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> description;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar disabledDate;
    @XmlElementRef(name = "employeeId", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> employeeId;
    @XmlElementRef(name = "employeeType", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> employeeType;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar enabledDate;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endDate;
    @XmlElementRef(name = "extension", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> extension;
    @XmlElementRef(name = "fax", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> fax;
    @XmlElementRef(name = "firstName", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> firstName;
    @XmlElementRef(name = "fullName", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> fullName;
    // Identifier held as a wrapped Long, so an absent element (null field) and an explicit nil
    // (wrapper whose value is null) stay distinct, which a bare Long field could not express.
    @XmlElementRef(name = "id", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<Long> id;
    // Bound as one String element, not as a list type like customProperties.
    @XmlElementRef(name = "jobCodes", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> jobCodes;
    @XmlElementRef(name = "lastName", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> lastName;
    @XmlElementRef(name = "location", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> location;
    @XmlElementRef(name = "manager", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> manager;
    @XmlElementRef(name = "middleName", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> middleName;
    @XmlElementRef(name = "mobile", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> mobile;
    @XmlElementRef(name = "name", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> name;
    @XmlElementRef(name = "officeName", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> officeName;
    @XmlElementRef(name = "pager", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> pager;
    @XmlElementRef(name = "phone", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> phone;
    @XmlElementRef(name = "primaryEmail", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> primaryEmail;
    @XmlElementRef(name = "secondaryEmail", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> secondaryEmail;
    @XmlElementRef(name = "serviceDeskTicketNumber", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> serviceDeskTicketNumber;
    // Another unwrapped xs:dateTime; unlike the JAXBElement fields it cannot carry a nil marker.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDate;
    @XmlElementRef(name = "stateOrProvince", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> stateOrProvince;
    // Wrapped Long like id, with the same two null cases to check before unboxing.
    @XmlElementRef(name = "statusKey", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<Long> statusKey;
    @XmlElementRef(name = "street", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> street;
    // Has no annotation, but field access still binds it under the element name suspended, and the
    // package's qualified form puts it in the same namespace as the referenced elements.
    protected Boolean suspended;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar suspendedDate;
    @XmlElementRef(name = "technicalApprover", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> technicalApprover;
    @XmlElementRef(name = "title", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> title;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar updateDate;
    @XmlElementRef(name = "updateUser", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> updateUser;
    @XmlElementRef(name = "userData", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> userData;
    @XmlElementRef(name = "username", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> username;
    @XmlElementRef(name = "zipOrPostalCode", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> zipOrPostalCode;


    // Returns the stored wrapper itself, not a copy, so calling setValue on it changes this
    // object; null means the element was absent on unmarshal or was never set.
    public JAXBElement<String> getBuilding() {

        return building;
    }

    // Stores the wrapper as given, without checking its name or value; passing null removes
    // building from the next marshalled output.
    public void setBuilding(JAXBElement<String> value) {

        this.building = value;
    }

    public JAXBElement<String> getBusinessApprover() {

        return businessApprover;
    }

    public void setBusinessApprover(JAXBElement<String> value) {

        this.businessApprover = value;
    }

    public JAXBElement<String> getCity() {

        return city;
    }

    public void setCity(JAXBElement<String> value) {

        this.city = value;
    }

    public JAXBElement<String> getComments() {

        return comments;
    }

    public void setComments(JAXBElement<String> value) {

        this.comments = value;
    }

    public JAXBElement<String> getCountryOrRegion() {

        return countryOrRegion;
    }

    public void setCountryOrRegion(JAXBElement<String> value) {

        this.countryOrRegion = value;
    }

    // Returns the stored calendar; XMLGregorianCalendar is mutable, so changing the result changes
    // this record.
    public XMLGregorianCalendar getCreateDate() {

        return createDate;
    }

    // Fields left undefined in the calendar, such as the timezone, are left out of the written
    // xs:dateTime text rather than filled with defaults.
    public void setCreateDate(XMLGregorianCalendar value) {

        this.createDate = value;
    }

    public JAXBElement<String> getCreateUser() {

        return createUser;
    }

    public void setCreateUser(JAXBElement<String> value) {

        this.createUser = value;
    }

    // The wrapper may be null, or it may hold a null ArrayOfString; check both before reading the
    // list.
    public JAXBElement<ArrayOfString> getCustomProperties() {

        return customProperties;
    }

    // A null argument omits customProperties entirely, while a wrapper around null marshals as a
    // nil element.
    public void setCustomProperties(JAXBElement<ArrayOfString> value) {

        this.customProperties = value;
    }

    public JAXBElement<String> getDelegate() {

        return delegate;
    }

    public void setDelegate(JAXBElement<String> value) {

        this.delegate = value;
    }

    // Null here only says the element was absent; the record has no separate flag for deletion.
    public XMLGregorianCalendar getDeletedDate() {

        return deletedDate;
    }

    public void setDeletedDate(XMLGregorianCalendar value) {

        this.deletedDate = value;
    }

    public JAXBElement<String> getDepartment() {

        return department;
    }

    public void setDepartment(JAXBElement<String> value) {

        this.department = value;
    }

    public JAXBElement<String> getDescription() {

        return description;
    }

    public void setDescription(JAXBElement<String> value) {

        this.description = value;
    }

    public XMLGregorianCalendar getDisabledDate() {

        return disabledDate;
    }

    public void setDisabledDate(XMLGregorianCalendar value) {

        this.disabledDate = value;
    }

    public JAXBElement<String> getEmployeeId() {

        return employeeId;
    }

    public void setEmployeeId(JAXBElement<String> value) {

        this.employeeId = value;
    }

    public JAXBElement<String> getEmployeeType() {

        return employeeType;
    }

    public void setEmployeeType(JAXBElement<String> value) {

        this.employeeType = value;
    }

    public XMLGregorianCalendar getEnabledDate() {

        return enabledDate;
    }

    public void setEnabledDate(XMLGregorianCalendar value) {

        this.enabledDate = value;
    }

    public XMLGregorianCalendar getEndDate() {

        return endDate;
    }

    public void setEndDate(XMLGregorianCalendar value) {

        this.endDate = value;
    }

    public JAXBElement<String> getExtension() {

        return extension;
    }

    public void setExtension(JAXBElement<String> value) {

        this.extension = value;
    }

    public JAXBElement<String> getFax() {

        return fax;
    }

    public void setFax(JAXBElement<String> value) {

        this.fax = value;
    }

    public JAXBElement<String> getFirstName() {

        return firstName;
    }

    public void setFirstName(JAXBElement<String> value) {

        this.firstName = value;
    }

    public JAXBElement<String> getFullName() {

        return fullName;
    }

    public void setFullName(JAXBElement<String> value) {

        this.fullName = value;
    }

    // Check both the wrapper and its value before unboxing. For example,
    // getId().getValue().longValue() throws NullPointerException when the element was absent (null
    // wrapper) and when it was nil (null value).
    public JAXBElement<Long> getId() {

        return id;
    }

    // The Long inside the wrapper is written as the element text; nothing here checks its range or
    // sign.
    public void setId(JAXBElement<Long> value) {

        this.id = value;
    }

    public JAXBElement<String> getJobCodes() {

        return jobCodes;
    }

    public void setJobCodes(JAXBElement<String> value) {

        this.jobCodes = value;
    }

    public JAXBElement<String> getLastName() {

        return lastName;
    }

    public void setLastName(JAXBElement<String> value) {

        this.lastName = value;
    }

    public JAXBElement<String> getLocation() {

        return location;
    }

    public void setLocation(JAXBElement<String> value) {

        this.location = value;
    }

    public JAXBElement<String> getManager() {

        return manager;
    }

    public void setManager(JAXBElement<String> value) {

        this.manager = value;
    }

    public JAXBElement<String> getMiddleName() {

        return middleName;
    }

    public void setMiddleName(JAXBElement<String> value) {

        this.middleName = value;
    }

    public JAXBElement<String> getMobile() {

        return mobile;
    }

    public void setMobile(JAXBElement<String> value) {

        this.mobile = value;
    }

    // Separate element from username and fullName; setting one does not fill the others.
    public JAXBElement<String> getName() {

        return name;
    }

    public void setName(JAXBElement<String> value) {

        this.name = value;
    }

    public JAXBElement<String> getOfficeName() {

        return officeName;
    }

    public void setOfficeName(JAXBElement<String> value) {

        this.officeName = value;
    }

    public JAXBElement<String> getPager() {

        return pager;
    }

    public void setPager(JAXBElement<String> value) {

        this.pager = value;
    }

    public JAXBElement<String> getPhone() {

        return phone;
    }

    public void setPhone(JAXBElement<String> value) {

        this.phone = value;
    }

    public JAXBElement<String> getPrimaryEmail() {

        return primaryEmail;
    }

    public void setPrimaryEmail(JAXBElement<String> value) {

        this.primaryEmail = value;
    }

    public JAXBElement<String> getSecondaryEmail() {

        return secondaryEmail;
    }

    public void setSecondaryEmail(JAXBElement<String> value) {

        this.secondaryEmail = value;
    }

    // Plain wrapped String; its content is passed through unchanged in both directions.
    public JAXBElement<String> getServiceDeskTicketNumber() {

        return serviceDeskTicketNumber;
    }

    public void setServiceDeskTicketNumber(JAXBElement<String> value) {

        this.serviceDeskTicketNumber = value;
    }

    public XMLGregorianCalendar getStartDate() {

        return startDate;
    }

    public void setStartDate(XMLGregorianCalendar value) {

        this.startDate = value;
    }

    public JAXBElement<String> getStateOrProvince() {

        return stateOrProvince;
    }

    public void setStateOrProvince(JAXBElement<String> value) {

        this.stateOrProvince = value;
    }

    // Same two-level null check as getId applies before reading the number.
    public JAXBElement<Long> getStatusKey() {

        return statusKey;
    }

    public void setStatusKey(JAXBElement<Long> value) {

        this.statusKey = value;
    }

    public JAXBElement<String> getStreet() {

        return street;
    }

    public void setStreet(JAXBElement<String> value) {

        this.street = value;
    }

    // Returns the boxed flag, which is null when the element was absent; using it directly in a
    // condition auto-unboxes and throws NullPointerException in that case. Because the type is
    // Boolean and not boolean, bean tools that accept is-prefixed getters only for primitive
    // boolean will not treat this as a property reader; JAXB is unaffected since it binds the
    // field.
    public Boolean isSuspended() {

        return suspended;
    }

    // Null leaves the element out; there is no way to send an explicit nil for this flag.
    public void setSuspended(Boolean value) {

        this.suspended = value;
    }

    // Independent of isSuspended: nothing here keeps the date and the flag consistent, so either
    // can be set without the other.
    public XMLGregorianCalendar getSuspendedDate() {

        return suspendedDate;
    }

    public void setSuspendedDate(XMLGregorianCalendar value) {

        this.suspendedDate = value;
    }

    public JAXBElement<String> getTechnicalApprover() {

        return technicalApprover;
    }

    public void setTechnicalApprover(JAXBElement<String> value) {

        this.technicalApprover = value;
    }

    public JAXBElement<String> getTitle() {

        return title;
    }

    public void setTitle(JAXBElement<String> value) {

        this.title = value;
    }

    // Returned as stored; callers comparing update times must handle null and calendars with an
    // undefined timezone.
    public XMLGregorianCalendar getUpdateDate() {

        return updateDate;
    }

    public void setUpdateDate(XMLGregorianCalendar value) {

        this.updateDate = value;
    }

    public JAXBElement<String> getUpdateUser() {

        return updateUser;
    }

    public void setUpdateUser(JAXBElement<String> value) {

        this.updateUser = value;
    }

    public JAXBElement<String> getUserData() {

        return userData;
    }

    // Stored as a single String element; any structure inside it is opaque to this class.
    public void setUserData(JAXBElement<String> value) {

        this.userData = value;
    }

    // Like the other wrapped getters, this returns null for an absent element and a wrapper whose
    // getValue is null for a nil one.
    public JAXBElement<String> getUsername() {

        return username;
    }

    public void setUsername(JAXBElement<String> value) {

        this.username = value;
    }

    public JAXBElement<String> getZipOrPostalCode() {

        return zipOrPostalCode;
    }

    // Last element in the property order, so a set value is always written after username,
    // whatever order the setters are called in.
    public void setZipOrPostalCode(JAXBElement<String> value) {

        this.zipOrPostalCode = value;
    }

}
