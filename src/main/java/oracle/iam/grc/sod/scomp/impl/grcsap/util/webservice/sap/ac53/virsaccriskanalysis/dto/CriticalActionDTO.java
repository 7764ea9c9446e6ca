package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CriticalActionDTO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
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

    // Every String field here is nillable and optional, so any getter may return null after
    // unmarshalling. Callers must check for null before using a value.
    @XmlElement(nillable = true)
    protected String action;
    @XmlElement(nillable = true)
    protected String riskDesc;
    @XmlElement(nillable = true)
    protected String riskId;
    // The risk level is carried as a plain string, and no set of allowed values is checked here.
    @XmlElement(nillable = true)
    protected String riskLevel;
    @XmlElement(nillable = true)
    protected String role;
    // The system key and system name are separate fields. Neither is derived from the other in
    // this class.
    @XmlElement(nillable = true)
    protected String sysKey;
    @XmlElement(nillable = true)
    protected String sysName;

    /**
     * Gets the value of the action property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAction() {
        return action;
    }

    /**
     * Sets the value of the action property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setAction(String value) {
        this.action = value;
    }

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
     * Gets the value of the riskId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRiskId() {
        return riskId;
    }

    /**
     * Sets the value of the riskId property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRiskId(String value) {
        this.riskId = value;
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
