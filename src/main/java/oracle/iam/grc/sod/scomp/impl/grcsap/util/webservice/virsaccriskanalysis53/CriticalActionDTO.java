package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CriticalActionDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CriticalActionDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="action" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="riskDesc" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="riskId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="riskLevel" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="role" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="sysKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="sysName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CriticalActionDTO", propOrder = {
    "action",
    "riskDesc",
    "riskId",
    "riskLevel",
    "role",
    "sysKey",
    "sysName"
})
public class CriticalActionDTO {

    // Each field is a JAXBElement so that absent (null), nil and empty string stay distinct; field
    // order must match propOrder, since the schema sequence is fixed.
    @XmlElementRef(name = "action", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> action;
    // The wrapper's QName must be riskDesc in the dto namespace, as registered with the element
    // factory, or marshalling fails.
    @XmlElementRef(name = "riskDesc", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskDesc;
    // riskId is a plain string on the wire; no numeric form is enforced here.
    @XmlElementRef(name = "riskId", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskId;
    // riskLevel is carried as an uninterpreted string; its allowed values are not checked in this
    // class.
    @XmlElementRef(name = "riskLevel", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskLevel;
    // role shares its QName with the role elements in CompositeRoleDTO and CriticalRoleDTO, and is
    // scoped by the XmlElementRef to this type.
    @XmlElementRef(name = "role", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> role;
    // sysKey and sysName are independent optional elements, and either may be absent without the
    // other.
    @XmlElementRef(name = "sysKey", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> sysKey;
    // Like every field here, sysName is optional, since the schema gives minOccurs 0.
    @XmlElementRef(name = "sysName", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> sysName;

    /**
     * Gets the value of the action property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getAction() {
        // Null means action was absent; a non-null wrapper can still be nil, so read its value
        // with care.
        return action;
    }

    /**
     * Sets the value of the action property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setAction(JAXBElement<String> value) {
        // Null leaves out the action element; to send xsi:nil, pass a JAXBElement whose nil flag
        // is set.
        this.action = value;
    }

    /**
     * Gets the value of the riskDesc property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getRiskDesc() {
        // Null means riskDesc was not in the message.
        return riskDesc;
    }

    /**
     * Sets the value of the riskDesc property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setRiskDesc(JAXBElement<String> value) {
        // The value's QName must be riskDesc in the dto namespace.
        this.riskDesc = value;
    }

    /**
     * Gets the value of the riskId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getRiskId() {
        // The result may be null, or a wrapper around null, when riskId was absent or nil.
        return riskId;
    }

    /**
     * Sets the value of the riskId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setRiskId(JAXBElement<String> value) {
        // Null omits riskId from the output.
        this.riskId = value;
    }

    /**
     * Gets the value of the riskLevel property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getRiskLevel() {
        // The level is returned as the raw string from the service, with no mapping applied.
        return riskLevel;
    }

    /**
     * Sets the value of the riskLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setRiskLevel(JAXBElement<String> value) {
        // No validation of the level text is done; it is sent as given.
        this.riskLevel = value;
    }

    /**
     * Gets the value of the role property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getRole() {
        // Null means role was absent from this action.
        return role;
    }

    /**
     * Sets the value of the role property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setRole(JAXBElement<String> value) {
        // Null omits role; a wrapper with another QName breaks schema matching.
        this.role = value;
    }

    /**
     * Gets the value of the sysKey property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getSysKey() {
        // Null means sysKey was not present.
        return sysKey;
    }

    /**
     * Sets the value of the sysKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setSysKey(JAXBElement<String> value) {
        // Null omits sysKey from the output.
        this.sysKey = value;
    }

    /**
     * Gets the value of the sysName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getSysName() {
        // Null means sysName was not present.
        return sysName;
    }

    /**
     * Sets the value of the sysName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setSysName(JAXBElement<String> value) {
        // Null omits sysName from the output.
        this.sysName = value;
    }

}
