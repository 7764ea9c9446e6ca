package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * <p>Java class for CriticalActionDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CriticalActionDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="action" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="riskDesc" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="riskId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="riskLevel" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="role" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sysKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sysName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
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

    // Every field here is an optional, namespace-qualified element. Renaming a Java field without
    // keeping the name in the annotation and in propOrder breaks binding.
    @XmlElementRef(name = "action", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> action;
    // Null leaves riskDesc out of the marshalled XML.
    @XmlElementRef(name = "riskDesc", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskDesc;
    // riskId is carried as text. Nothing here parses or validates it as a number.
    @XmlElementRef(name = "riskId", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskId;
    // riskLevel is also plain text. Any ordering or comparison of levels has to be done by the
    // caller.
    @XmlElementRef(name = "riskLevel", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskLevel;
    @XmlElementRef(name = "role", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> role;
    @XmlElementRef(name = "sysKey", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> sysKey;
    // propOrder lists all seven fields. Adding a field without listing it there makes the JAXB
    // context fail at startup.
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
        // Null when the action element was missing from the response. Check before unwrapping.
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
        // The wrapper is stored by reference. Null removes the element, and a nil wrapper sends
        // xsi:nil.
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
        // May be null, or may wrap a null value when the element was nil. Both cases need
        // handling.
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
        // Returns the raw wrapper. Any level meaning is left to the caller.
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
        // Null when the response omitted role.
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
        // sysKey and sysName are separate optional elements, so either may be present without the
        // other.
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
        // Null when sysName was not sent.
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
        // No checks are done. Null is accepted and omits the element.
        this.sysName = value;
    }

}
