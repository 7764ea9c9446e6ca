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
 * <p>Java class for RoleVO complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleVO", propOrder = {
    "businessApprover",
    "businessApproverForUser",
    "comments",
    "createDate",
    "createUser",
    "customProperties",
    "department",
    "description",
    "endDate",
    "highPrivileged",
    "id",
    "jobCode",
    "name",
    "parentRoleKey",
    "roleComments",
    "roleDescription",
    "roleName",
    "roleOwners",
    "roleStatusVO",
    "roleTypeVO",
    "serviceDeskTicketNumber",
    "startDate",
    "statusKey",
    "technicalApprover",
    "technicalApproverForUser",
    "updateDate",
    "updateUser"
})
public class RoleVO {

    // Every JAXBElement field here uses the domain namespace. Changing the namespace or element
    // name breaks the match against the schema, and unmarshalling then leaves the field null
    // without any error.
    @XmlElementRef(name = "businessApprover", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> businessApprover;
    @XmlElementRef(name = "businessApproverForUser", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> businessApproverForUser;
    @XmlElementRef(name = "comments", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> comments;
    // Unlike most fields, the dates are held as plain XMLGregorianCalendar values, not
    // JAXBElement. A null here can only mean absent, so a nil date cannot be sent or detected.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar createDate;
    @XmlElementRef(name = "createUser", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> createUser;
    // customProperties and roleOwners carry an ArrayOfString from the service package, wrapped so
    // that an empty or nil list can still be told apart from an absent one.
    @XmlElementRef(name = "customProperties", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> customProperties;
    @XmlElementRef(name = "department", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> department;
    @XmlElementRef(name = "description", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> description;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endDate;
    // Plain Boolean, not wrapped, so null is the only way to show absence. Unboxing
    // isHighPrivileged() straight into a boolean throws NullPointerException when the element was
    // absent.
    protected Boolean highPrivileged;
    @XmlElementRef(name = "id", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<Long> id;
    @XmlElementRef(name = "jobCode", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> jobCode;
    @XmlElementRef(name = "name", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> name;
    // parentRoleKey and statusKey are unwrapped Long values, while id is a wrapped Long. Code that
    // reads keys has to handle both forms, and unboxing a null here throws.
    protected Long parentRoleKey;
    @XmlElementRef(name = "roleComments", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> roleComments;
    @XmlElementRef(name = "roleDescription", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> roleDescription;
    @XmlElementRef(name = "roleName", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> roleName;
    @XmlElementRef(name = "roleOwners", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> roleOwners;
    // Nested value objects are wrapped in JAXBElement as well; call getValue() before reading
    // their fields, and check for null and for isNil() first.
    @XmlElementRef(name = "roleStatusVO", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<RoleStatusVO> roleStatusVO;
    @XmlElementRef(name = "roleTypeVO", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<RoleTypeVO> roleTypeVO;
    @XmlElementRef(name = "serviceDeskTicketNumber", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> serviceDeskTicketNumber;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDate;
    protected Long statusKey;
    @XmlElementRef(name = "technicalApprover", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> technicalApprover;
    @XmlElementRef(name = "technicalApproverForUser", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> technicalApproverForUser;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar updateDate;
    @XmlElementRef(name = "updateUser", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> updateUser;

    /**
     * Gets the value of the businessApprover property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getBusinessApprover() {
        return businessApprover;
    }

    /**
     * Sets the value of the businessApprover property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setBusinessApprover(JAXBElement<String> value) {
        // The setters store the reference they are given as-is. Changing the JAXBElement
        // afterwards also changes what this object marshals.
        this.businessApprover = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the businessApproverForUser property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getBusinessApproverForUser() {
        return businessApproverForUser;
    }

    /**
     * Sets the value of the businessApproverForUser property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setBusinessApproverForUser(JAXBElement<String> value) {
        this.businessApproverForUser = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the comments property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getComments() {
        return comments;
    }

    /**
     * Sets the value of the comments property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setComments(JAXBElement<String> value) {
        this.comments = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the createDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getCreateDate() {
        return createDate;
    }

    /**
     * Sets the value of the createDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setCreateDate(XMLGregorianCalendar value) {
        this.createDate = value;
    }

    /**
     * Gets the value of the createUser property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getCreateUser() {
        return createUser;
    }

    /**
     * Sets the value of the createUser property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setCreateUser(JAXBElement<String> value) {
        this.createUser = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the customProperties property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *     
     */
    public JAXBElement<ArrayOfString> getCustomProperties() {
        return customProperties;
    }

    /**
     * Sets the value of the customProperties property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *     
     */
    public void setCustomProperties(JAXBElement<ArrayOfString> value) {
        this.customProperties = ((JAXBElement<ArrayOfString> ) value);
    }

    /**
     * Gets the value of the department property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDepartment() {
        return department;
    }

    /**
     * Sets the value of the department property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDepartment(JAXBElement<String> value) {
        this.department = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDescription(JAXBElement<String> value) {
        this.description = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the endDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getEndDate() {
        return endDate;
    }

    /**
     * Sets the value of the endDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setEndDate(XMLGregorianCalendar value) {
        this.endDate = value;
    }

    /**
     * Gets the value of the highPrivileged property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isHighPrivileged() {
        // Named isHighPrivileged rather than getHighPrivileged, but with field access JAXB binds
        // the field directly, so the method name has no effect on the XML.
        return highPrivileged;
    }

    /**
     * Sets the value of the highPrivileged property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setHighPrivileged(Boolean value) {
        // Passing null leaves highPrivileged out of the output, since a plain Boolean cannot
        // express nil.
        this.highPrivileged = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Long }{@code >}
     *     
     */
    public JAXBElement<Long> getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Long }{@code >}
     *     
     */
    public void setId(JAXBElement<Long> value) {
        // A JAXBElement built for a different element name would be written under that other name.
        // Build it with the element name id in the domain namespace, usually through the package
        // ObjectFactory.
        this.id = ((JAXBElement<Long> ) value);
    }

    /**
     * Gets the value of the jobCode property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getJobCode() {
        return jobCode;
    }

    /**
     * Sets the value of the jobCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setJobCode(JAXBElement<String> value) {
        this.jobCode = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setName(JAXBElement<String> value) {
        this.name = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the parentRoleKey property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getParentRoleKey() {
        return parentRoleKey;
    }

    /**
     * Sets the value of the parentRoleKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setParentRoleKey(Long value) {
        // Storing null leaves the parentRoleKey element out of the output altogether.
        this.parentRoleKey = value;
    }

    /**
     * Gets the value of the roleComments property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getRoleComments() {
        return roleComments;
    }

    /**
     * Sets the value of the roleComments property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setRoleComments(JAXBElement<String> value) {
        this.roleComments = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the roleDescription property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getRoleDescription() {
        return roleDescription;
    }

    /**
     * Sets the value of the roleDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setRoleDescription(JAXBElement<String> value) {
        this.roleDescription = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the roleName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getRoleName() {
        return roleName;
    }

    /**
     * Sets the value of the roleName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setRoleName(JAXBElement<String> value) {
        this.roleName = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the roleOwners property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *     
     */
    public JAXBElement<ArrayOfString> getRoleOwners() {
        return roleOwners;
    }

    /**
     * Sets the value of the roleOwners property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *     
     */
    public void setRoleOwners(JAXBElement<ArrayOfString> value) {
        this.roleOwners = ((JAXBElement<ArrayOfString> ) value);
    }

    /**
     * Gets the value of the roleStatusVO property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link RoleStatusVO }{@code >}
     *     
     */
    public JAXBElement<RoleStatusVO> getRoleStatusVO() {
        return roleStatusVO;
    }

    /**
     * Sets the value of the roleStatusVO property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link RoleStatusVO }{@code >}
     *     
     */
    public void setRoleStatusVO(JAXBElement<RoleStatusVO> value) {
        // The RoleStatusVO inside is shared by reference and not copied.
        this.roleStatusVO = ((JAXBElement<RoleStatusVO> ) value);
    }

    /**
     * Gets the value of the roleTypeVO property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link RoleTypeVO }{@code >}
     *     
     */
    public JAXBElement<RoleTypeVO> getRoleTypeVO() {
        return roleTypeVO;
    }

    /**
     * Sets the value of the roleTypeVO property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link RoleTypeVO }{@code >}
     *     
     */
    public void setRoleTypeVO(JAXBElement<RoleTypeVO> value) {
        // The RoleTypeVO inside is shared by reference, so edits made later through either holder
        // show up in both.
        this.roleTypeVO = ((JAXBElement<RoleTypeVO> ) value);
    }

    /**
     * Gets the value of the serviceDeskTicketNumber property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getServiceDeskTicketNumber() {
        return serviceDeskTicketNumber;
    }

    /**
     * Sets the value of the serviceDeskTicketNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setServiceDeskTicketNumber(JAXBElement<String> value) {
        this.serviceDeskTicketNumber = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the startDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStartDate() {
        return startDate;
    }

    /**
     * Sets the value of the startDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStartDate(XMLGregorianCalendar value) {
        // No check ties startDate to endDate, so an end before the start is stored and marshalled
        // unchanged.
        this.startDate = value;
    }

    /**
     * Gets the value of the statusKey property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getStatusKey() {
        return statusKey;
    }

    /**
     * Sets the value of the statusKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setStatusKey(Long value) {
        this.statusKey = value;
    }

    /**
     * Gets the value of the technicalApprover property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getTechnicalApprover() {
        return technicalApprover;
    }

    /**
     * Sets the value of the technicalApprover property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setTechnicalApprover(JAXBElement<String> value) {
        this.technicalApprover = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the technicalApproverForUser property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getTechnicalApproverForUser() {
        return technicalApproverForUser;
    }

    /**
     * Sets the value of the technicalApproverForUser property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setTechnicalApproverForUser(JAXBElement<String> value) {
        this.technicalApproverForUser = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the updateDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getUpdateDate() {
        return updateDate;
    }

    /**
     * Sets the value of the updateDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setUpdateDate(XMLGregorianCalendar value) {
        this.updateDate = value;
    }

    /**
     * Gets the value of the updateUser property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getUpdateUser() {
        return updateUser;
    }

    /**
     * Sets the value of the updateUser property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setUpdateUser(JAXBElement<String> value) {
        this.updateUser = ((JAXBElement<String> ) value);
    }

}
