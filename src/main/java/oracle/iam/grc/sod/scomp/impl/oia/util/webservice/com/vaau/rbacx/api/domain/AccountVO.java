package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for AccountVO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="AccountVO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="attributeValues" type="{http://domain.api.rbacx.vaau.com}ArrayOfAttributeValueVO" minOccurs="0"/>
 *         &lt;element name="attributesVO" type="{http://domain.api.rbacx.vaau.com}AttributesVO" minOccurs="0"/>
 *         &lt;element name="comments" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="createDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="createUser" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="endPoint" type="{http://domain.api.rbacx.vaau.com}EndPointVO" minOccurs="0"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}long" minOccurs="0"/>
 *         &lt;element name="locked" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="policies" type="{http://domain.api.rbacx.vaau.com}ArrayOfAccessPolicyVO" minOccurs="0"/>
 *         &lt;element name="suspended" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="updateDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="updateUser" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="user" type="{http://domain.api.rbacx.vaau.com}UserVO" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountVO", propOrder = { "attributeValues", "attributesVO",
        "comments", "createDate", "createUser", "description", "endPoint",
        "id", "locked", "name", "policies", "suspended", "updateDate",
        "updateUser", "user" })
public class AccountVO {

    // Null omits the nested list element entirely. A wrapper holding an empty
    // ArrayOfAttributeValueVO writes an empty element instead.
    @XmlElementRef(name = "attributeValues", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfAttributeValueVO> attributeValues;
    @XmlElementRef(name = "attributesVO", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<AttributesVO> attributesVO;
    @XmlElementRef(name = "comments", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> comments;
    // Plain calendar field: null omits the element, and no nil form can be produced.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar createDate;
    @XmlElementRef(name = "createUser", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> createUser;
    @XmlElementRef(name = "description", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> description;
    // The nested endpoint is wrapped, so the three states stay separate: absent, explicitly nil,
    // and present.
    @XmlElementRef(name = "endPoint", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<EndPointVO> endPoint;
    @XmlElementRef(name = "id", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<Long> id;
    // Boolean is not wrapped, so null means absent and there is no nil form. Callers unboxing
    // isLocked() must handle null.
    protected Boolean locked;
    @XmlElementRef(name = "name", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> name;
    // The wrapper can be absent, nil, or hold a list. The list itself may still be empty or
    // contain null entries.
    @XmlElementRef(name = "policies", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfAccessPolicyVO> policies;
    // Same as locked: a null Boolean means the element was absent, so avoid direct unboxing.
    protected Boolean suspended;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar updateDate;
    @XmlElementRef(name = "updateUser", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> updateUser;
    // Wrapped nested user; absent, nil and present stay distinct as with endPoint.
    @XmlElementRef(name = "user", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<UserVO> user;

    /**
     * Gets the value of the attributeValues property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfAttributeValueVO }{@code >}
     * 
     */
    public JAXBElement<ArrayOfAttributeValueVO> getAttributeValues() {
        return this.attributeValues;
    }

    /**
     * Sets the value of the attributeValues property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfAttributeValueVO }{@code >}
     * 
     */
    public void setAttributeValues(
            final JAXBElement<ArrayOfAttributeValueVO> value) {
        this.attributeValues = value;
    }

    /**
     * Gets the value of the attributesVO property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}
     *         {@link AttributesVO }{@code >}
     * 
     */
    public JAXBElement<AttributesVO> getAttributesVO() {
        return this.attributesVO;
    }

    /**
     * Sets the value of the attributesVO property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}
     *            {@link AttributesVO }{@code >}
     * 
     */
    public void setAttributesVO(final JAXBElement<AttributesVO> value) {
        this.attributesVO = value;
    }

    /**
     * Gets the value of the comments property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getComments() {
        return this.comments;
    }

    /**
     * Sets the value of the comments property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setComments(final JAXBElement<String> value) {
        this.comments = value;
    }

    /**
     * Gets the value of the createDate property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getCreateDate() {
        return this.createDate;
    }

    /**
     * Sets the value of the createDate property.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setCreateDate(final XMLGregorianCalendar value) {
        this.createDate = value;
    }

    /**
     * Gets the value of the createUser property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getCreateUser() {
        return this.createUser;
    }

    /**
     * Sets the value of the createUser property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setCreateUser(final JAXBElement<String> value) {
        this.createUser = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getDescription() {
        return this.description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setDescription(final JAXBElement<String> value) {
        this.description = value;
    }

    /**
     * Gets the value of the endPoint property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link EndPointVO }{@code >}
     * 
     */
    public JAXBElement<EndPointVO> getEndPoint() {
        return this.endPoint;
    }

    /**
     * Sets the value of the endPoint property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link EndPointVO }{@code >}
     * 
     */
    public void setEndPoint(final JAXBElement<EndPointVO> value) {
        this.endPoint = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link Long }{@code >}
     * 
     */
    public JAXBElement<Long> getId() {
        return this.id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link Long }{@code >}
     * 
     */
    public void setId(final JAXBElement<Long> value) {
        this.id = value;
    }

    /**
     * Gets the value of the locked property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isLocked() {
        // Returns Boolean, not boolean, so a missing element yields null. Use
        // Boolean.TRUE.equals(...) to avoid a NullPointerException.
        return this.locked;
    }

    /**
     * Sets the value of the locked property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setLocked(final Boolean value) {
        this.locked = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getName() {
        return this.name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setName(final JAXBElement<String> value) {
        this.name = value;
    }

    /**
     * Gets the value of the policies property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfAccessPolicyVO }{@code >}
     * 
     */
    public JAXBElement<ArrayOfAccessPolicyVO> getPolicies() {
        // Returns the stored wrapper, not a copy, so edits to its list change this account.
        return this.policies;
    }

    /**
     * Sets the value of the policies property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfAccessPolicyVO }{@code >}
     * 
     */
    public void setPolicies(final JAXBElement<ArrayOfAccessPolicyVO> value) {
        this.policies = value;
    }

    /**
     * Gets the value of the suspended property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isSuspended() {
        // Can be null when the element was absent; unboxing it directly throws.
        return this.suspended;
    }

    /**
     * Sets the value of the suspended property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setSuspended(final Boolean value) {
        this.suspended = value;
    }

    /**
     * Gets the value of the updateDate property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getUpdateDate() {
        return this.updateDate;
    }

    /**
     * Sets the value of the updateDate property.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setUpdateDate(final XMLGregorianCalendar value) {
        this.updateDate = value;
    }

    /**
     * Gets the value of the updateUser property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getUpdateUser() {
        return this.updateUser;
    }

    /**
     * Sets the value of the updateUser property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setUpdateUser(final JAXBElement<String> value) {
        this.updateUser = value;
    }

    /**
     * Gets the value of the user property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link UserVO }{@code >}
     * 
     */
    public JAXBElement<UserVO> getUser() {
        // Check both the wrapper and getValue() for null before reading the user.
        return this.user;
    }

    /**
     * Sets the value of the user property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link UserVO }{@code >}
     * 
     */
    public void setUser(final JAXBElement<UserVO> value) {
        this.user = value;
    }

}
