package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CriticalRoleDTO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="CriticalRoleDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="riskDesc" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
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
@XmlType(name = "CriticalRoleDTO", propOrder = {
		"riskDesc",
		"riskLevel",
		"role",
		"sysKey",
		"sysName"
})
public class CriticalRoleDTO {

    // This type has the same fields as CriticalActionDTO except action and riskId. The propOrder
    // here must stay alphabetical to match the schema sequence.
    @XmlElement(nillable = true)
    protected String riskDesc;
    // The value is kept as a string with no range check, so a null or an empty value passes
    // through as is.
    @XmlElement(nillable = true)
    protected String riskLevel;
    @XmlElement(nillable = true)
    protected String role;
    @XmlElement(nillable = true)
    protected String sysKey;
    // A null system name is written as xsi:nil and is not omitted, because the element is
    // nillable.
    @XmlElement(nillable = true)
    protected String sysName;

    /**
     * Gets the value of the riskDesc property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRiskDesc() {
        return riskDesc;
    }

    /**
     * Sets the value of the riskDesc property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRiskDesc(String value) {
        this.riskDesc = value;
    }

    /**
     * Gets the value of the riskLevel property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRiskLevel() {
        return riskLevel;
    }

    /**
     * Sets the value of the riskLevel property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRiskLevel(String value) {
        this.riskLevel = value;
    }

    /**
     * Gets the value of the role property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRole() {
        return role;
    }

    /**
     * Sets the value of the role property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRole(String value) {
        this.role = value;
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

    /**
     * Gets the value of the sysName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSysName() {
        return sysName;
    }

    /**
     * Sets the value of the sysName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSysName(String value) {
        this.sysName = value;
    }

}
