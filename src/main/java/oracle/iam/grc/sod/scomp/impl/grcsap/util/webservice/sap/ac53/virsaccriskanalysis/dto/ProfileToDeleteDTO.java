package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ProfileToDeleteDTO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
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

    // This type is structurally the same as ProfileToAddDTO, but it has its own XML type name.
    // Using one in place of the other would not bind to the other's schema type.
    @XmlElement(nillable = true)
    protected String profile;
    // A null value is written as xsi:nil and not left out, because the element is nillable.
    @XmlElement(nillable = true)
    protected String sysKey;

    /**
     * Gets the value of the profile property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProfile() {
        return profile;
    }

    /**
     * Sets the value of the profile property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setProfile(String value) {
        this.profile = value;
    }

    /**
     * Gets the value of the sysKey property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSysKey() {
        return sysKey;
    }

    /**
     * Sets the value of the sysKey property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSysKey(String value) {
        this.sysKey = value;
    }

}
