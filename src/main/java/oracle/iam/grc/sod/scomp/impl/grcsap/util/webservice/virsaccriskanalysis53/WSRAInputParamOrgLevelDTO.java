package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WSRAInputParamOrgLevelDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="WSRAInputParamOrgLevelDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="orgLevel" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="orgRules" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfWSRangeDataDTO" minOccurs="0"/>
 *         &lt;element name="orgValues" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfWSRangeDataDTO" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WSRAInputParamOrgLevelDTO", propOrder = {
    "orgLevel",
    "orgRules",
    "orgValues"
})
public class WSRAInputParamOrgLevelDTO {

    // Wrapped in JAXBElement so that an absent element (null field) can be told apart from one
    // sent with xsi:nil, since the schema marks it minOccurs="0".
    @XmlElementRef(name = "orgLevel", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> orgLevel;
    // Same optional wrapping as orgLevel. A null field means no orgRules element is written when
    // the object is marshalled.
    @XmlElementRef(name = "orgRules", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfWSRangeDataDTO> orgRules;
    // The namespace has to match the package-level schema namespace, or the element reference will
    // not resolve against the generated object factory.
    @XmlElementRef(name = "orgValues", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfWSRangeDataDTO> orgValues;

    /**
     * Gets the value of the orgLevel property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getOrgLevel() {
        // Returns null when the element was absent from the payload. Callers must check for that
        // before calling getValue().
        return orgLevel;
    }

    /**
     * Sets the value of the orgLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setOrgLevel(JAXBElement<String> value) {
        // Passing null drops the element from the marshalled output entirely. It is not sent as an
        // empty value.
        this.orgLevel = value;
    }

    /**
     * Gets the value of the orgRules property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfWSRangeDataDTO> getOrgRules() {
        return orgRules;
    }

    /**
     * Sets the value of the orgRules property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *     
     */
    public void setOrgRules(JAXBElement<ArrayOfWSRangeDataDTO> value) {
        this.orgRules = value;
    }

    /**
     * Gets the value of the orgValues property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfWSRangeDataDTO> getOrgValues() {
        return orgValues;
    }

    /**
     * Sets the value of the orgValues property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *     
     */
    public void setOrgValues(JAXBElement<ArrayOfWSRangeDataDTO> value) {
        this.orgValues = value;
    }

}
