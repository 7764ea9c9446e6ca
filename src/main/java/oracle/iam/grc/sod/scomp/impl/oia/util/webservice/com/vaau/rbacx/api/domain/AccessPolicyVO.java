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
 * Java class for AccessPolicyVO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="AccessPolicyVO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="attributesVO" type="{http://domain.api.rbacx.vaau.com}AttributesVO" minOccurs="0"/>
 *         &lt;element name="comments" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="createDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="createUser" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="endPointName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}long" minOccurs="0"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="riskLevel" type="{http://www.w3.org/2001/XMLSchema}long" minOccurs="0"/>
 *         &lt;element name="updateDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="updateUser" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccessPolicyVO", propOrder = { "attributesVO", "comments",
        "createDate", "createUser", "description", "endPointName", "id",
        "name", "riskLevel", "updateDate", "updateUser" })
public class AccessPolicyVO {

    // A null field omits the element; a JAXBElement whose nil flag is set writes it with xsi:nil.
    // Keep the wrapper so those two cases stay distinct. The name and namespace must match an
    // element declaration known to the JAXB context, or marshalling fails.
    @XmlElementRef(name = "attributesVO", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<AttributesVO> attributesVO;
    // Same wrapper rule as attributesVO: null means absent, and a nil JAXBElement means an
    // explicitly empty comment.
    @XmlElementRef(name = "comments", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> comments;
    // Unlike the wrapped fields, this is a plain calendar. Null simply omits the element, so the
    // date can never be sent as xsi:nil. The schema type forces xs:dateTime text on output.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar createDate;
    @XmlElementRef(name = "createUser", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> createUser;
    @XmlElementRef(name = "description", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> description;
    @XmlElementRef(name = "endPointName", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> endPointName;
    // Long is wrapped rather than primitive, so an unset id stays null and is not sent as 0.
    @XmlElementRef(name = "id", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<Long> id;
    @XmlElementRef(name = "name", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> name;
    // riskLevel is wrapped like id, so "no risk level" stays null instead of becoming 0.
    @XmlElementRef(name = "riskLevel", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<Long> riskLevel;
    // Handled the same way as createDate: null omits the element, and the value is written as
    // xs:dateTime.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar updateDate;
    @XmlElementRef(name = "updateUser", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> updateUser;

    /**
     * Gets the value of the attributesVO property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}
     *         {@link AttributesVO }{@code >}
     * 
     */
    public JAXBElement<AttributesVO> getAttributesVO() {
        // Returns the stored wrapper itself, so changing its value through the result changes this
        // object. Callers must check for null before calling getValue().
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
        // Stores the reference without a copy. Passing null removes the element from the next
        // marshalled output.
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
        // May return null when the element was absent in the parsed message.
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
     * Gets the value of the endPointName property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getEndPointName() {
        return this.endPointName;
    }

    /**
     * Sets the value of the endPointName property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setEndPointName(final JAXBElement<String> value) {
        this.endPointName = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link Long }{@code >}
     * 
     */
    public JAXBElement<Long> getId() {
        // Null means no id element was received. A non-null wrapper can still carry a nil value,
        // so check both before unboxing.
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
     * Gets the value of the riskLevel property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link Long }{@code >}
     * 
     */
    public JAXBElement<Long> getRiskLevel() {
        // Check both the wrapper and its value for null before unboxing to a primitive.
        return this.riskLevel;
    }

    /**
     * Sets the value of the riskLevel property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link Long }{@code >}
     * 
     */
    public void setRiskLevel(final JAXBElement<Long> value) {
        this.riskLevel = value;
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

}
