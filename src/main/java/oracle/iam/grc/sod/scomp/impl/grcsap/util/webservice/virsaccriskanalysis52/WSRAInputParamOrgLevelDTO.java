package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for WSRAInputParamOrgLevelDTO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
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
@XmlType(name = "WSRAInputParamOrgLevelDTO", propOrder = { "orgLevel", "orgRules", "orgValues" })
public class WSRAInputParamOrgLevelDTO {

    // All three fields are optional; each wrapper follows the null-or-nil rules of the parent
    // request type.
    @XmlElementRef(name = "orgLevel", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> orgLevel;
    @XmlElementRef(name = "orgRules", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfWSRangeDataDTO> orgRules;
    @XmlElementRef(name = "orgValues", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfWSRangeDataDTO> orgValues;

    /**
     * Gets the value of the orgLevel property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *         
     */
    public JAXBElement<String> getOrgLevel() {
        // Null when orgLevel was absent; check getValue() as well, since a nil element arrives as
        // a wrapper holding null.
        return orgLevel;
    }

    /**
     * Sets the value of the orgLevel property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *            
     */
    public void setOrgLevel(JAXBElement<String> value) {
        this.orgLevel = value;
    }

    /**
     * Gets the value of the orgRules property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *         
     */
    public JAXBElement<ArrayOfWSRangeDataDTO> getOrgRules() {
        return orgRules;
    }

    /**
     * Sets the value of the orgRules property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *            
     */
    public void setOrgRules(JAXBElement<ArrayOfWSRangeDataDTO> value) {
        this.orgRules = value;
    }

    /**
     * Gets the value of the orgValues property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *         
     */
    public JAXBElement<ArrayOfWSRangeDataDTO> getOrgValues() {
        return orgValues;
    }

    /**
     * Sets the value of the orgValues property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *            
     */
    public void setOrgValues(JAXBElement<ArrayOfWSRangeDataDTO> value) {
        this.orgValues = value;
    }

}
