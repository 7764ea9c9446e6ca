package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * <p>Java class for ProfileToDeleteDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProfileToDeleteDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="profile" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sysKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProfileToDeleteDTO", propOrder = {
    "profile",
    "sysKey"
})
public class ProfileToDeleteDTO {

    // The layout is the same as ProfileToAddDTO, but the type name differs. The two classes are
    // not interchangeable in bindings.
    @XmlElementRef(name = "profile", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> profile;
    // Optional. Null leaves sysKey out.
    @XmlElementRef(name = "sysKey", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> sysKey;

    /**
     * Gets the value of the profile property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getProfile() {
        // Null when profile was absent.
        return profile;
    }

    /**
     * Sets the value of the profile property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setProfile(JAXBElement<String> value) {
        // Kept by reference. Null omits the element.
        this.profile = value;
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
        // Null when sysKey was absent.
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
        // No validation is done. Any wrapper or null is accepted.
        this.sysKey = value;
    }

}
