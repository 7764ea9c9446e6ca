package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WSRAInputParamSimInfoDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="WSRAInputParamSimInfoDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="excludeValues" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="riskFromSimOnly" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="simObjRange" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfWSRangeDataDTO" minOccurs="0"/>
 *         &lt;element name="simObjType" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="simPermlist" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfRERolePermissionDataDTO" minOccurs="0"/>
 *         &lt;element name="simSysKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="simSysType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WSRAInputParamSimInfoDTO", propOrder = {
    "excludeValues",
    "riskFromSimOnly",
    "simObjRange",
    "simObjType",
    "simPermlist",
    "simSysKey",
    "simSysType"
})
public class WSRAInputParamSimInfoDTO {

    // A primitive with no minOccurs in the schema, so it is always marshalled and defaults to
    // false when unset.
    protected boolean excludeValues;
    // Also a required primitive: it is written as false unless it has been set explicitly.
    protected boolean riskFromSimOnly;
    // Optional, so it is wrapped in JAXBElement. A null field omits the element instead of sending
    // an empty array.
    @XmlElementRef(name = "simObjRange", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfWSRangeDataDTO> simObjRange;
    // Required int that defaults to 0 when never set, and 0 is still sent on the wire.
    protected int simObjType;
    // Optional permission list. Null means the element is not emitted at all.
    @XmlElementRef(name = "simPermlist", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfRERolePermissionDataDTO> simPermlist;
    // Optional. The wrapper separates "absent" from "nil" for the service.
    @XmlElementRef(name = "simSysKey", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> simSysKey;
    // Same optional handling as simSysKey.
    @XmlElementRef(name = "simSysType", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> simSysType;

    /**
     * Gets the value of the excludeValues property.
     * 
     */
    public boolean isExcludeValues() {
        return excludeValues;
    }

    /**
     * Sets the value of the excludeValues property.
     * 
     */
    public void setExcludeValues(boolean value) {
        this.excludeValues = value;
    }

    /**
     * Gets the value of the riskFromSimOnly property.
     * 
     */
    public boolean isRiskFromSimOnly() {
        return riskFromSimOnly;
    }

    /**
     * Sets the value of the riskFromSimOnly property.
     * 
     */
    public void setRiskFromSimOnly(boolean value) {
        this.riskFromSimOnly = value;
    }

    /**
     * Gets the value of the simObjRange property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfWSRangeDataDTO> getSimObjRange() {
        return simObjRange;
    }

    /**
     * Sets the value of the simObjRange property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *     
     */
    public void setSimObjRange(JAXBElement<ArrayOfWSRangeDataDTO> value) {
        this.simObjRange = value;
    }

    /**
     * Gets the value of the simObjType property.
     * 
     */
    public int getSimObjType() {
        // Returns 0 both when the value was set to 0 and when it was never set. The two cases
        // cannot be told apart.
        return simObjType;
    }

    /**
     * Sets the value of the simObjType property.
     * 
     */
    public void setSimObjType(int value) {
        this.simObjType = value;
    }

    /**
     * Gets the value of the simPermlist property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfRERolePermissionDataDTO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfRERolePermissionDataDTO> getSimPermlist() {
        return simPermlist;
    }

    /**
     * Sets the value of the simPermlist property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfRERolePermissionDataDTO }{@code >}
     *     
     */
    public void setSimPermlist(JAXBElement<ArrayOfRERolePermissionDataDTO> value) {
        this.simPermlist = value;
    }

    /**
     * Gets the value of the simSysKey property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getSimSysKey() {
        return simSysKey;
    }

    /**
     * Sets the value of the simSysKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setSimSysKey(JAXBElement<String> value) {
        this.simSysKey = value;
    }

    /**
     * Gets the value of the simSysType property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getSimSysType() {
        return simSysType;
    }

    /**
     * Sets the value of the simSysType property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setSimSysType(JAXBElement<String> value) {
        this.simSysType = value;
    }

}
