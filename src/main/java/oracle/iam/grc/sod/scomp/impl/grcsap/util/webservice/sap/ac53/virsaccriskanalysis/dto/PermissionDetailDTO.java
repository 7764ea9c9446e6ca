package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PermissionDetailDTO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PermissionDetailDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="field" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="functId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="object" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="objid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="orgRuleDesc" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="orgRuleId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="riskDesc" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="riskId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="riskLevel" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="role" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sysKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sysName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PermissionDetailDTO", propOrder = {
		"field",
		"functId",
		"object",
		"objid",
		"orgRuleDesc",
		"orgRuleId",
		"riskDesc",
		"riskId",
		"riskLevel",
		"role",
		"sysKey",
		"sysName",
		"value"
})
public class PermissionDetailDTO {

    // This type has thirteen optional string fields, all nillable, in a fixed alphabetical
    // sequence. Adding or moving a field means updating propOrder in the same position.
    @XmlElement(nillable = true)
    protected String field;
    @XmlElement(nillable = true)
    protected String functId;
    // The field and getter are named object, which is a legal identifier only because Java
    // keywords are case sensitive. The XML element name is also object.
    @XmlElement(nillable = true)
    protected String object;
    // The names objid and object are two distinct elements. Swapping them in propOrder would
    // reorder the wire output.
    @XmlElement(nillable = true)
    protected String objid;
    // The description and the ID of an org rule travel separately. Nothing here checks that both
    // are present together.
    @XmlElement(nillable = true)
    protected String orgRuleDesc;
    @XmlElement(nillable = true)
    protected String orgRuleId;
    @XmlElement(nillable = true)
    protected String riskDesc;
    @XmlElement(nillable = true)
    protected String riskId;
    // The risk level is a free string with no validation or default.
    @XmlElement(nillable = true)
    protected String riskLevel;
    @XmlElement(nillable = true)
    protected String role;
    @XmlElement(nillable = true)
    protected String sysKey;
    @XmlElement(nillable = true)
    protected String sysName;
    // The field name value is the same as the setter parameter name. The setter uses this.value to
    // tell them apart.
    @XmlElement(nillable = true)
    protected String value;

    /**
     * Gets the value of the field property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getField() {
        return field;
    }

    /**
     * Sets the value of the field property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setField(String value) {
        this.field = value;
    }

    /**
     * Gets the value of the functId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFunctId() {
        return functId;
    }

    /**
     * Sets the value of the functId property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setFunctId(String value) {
        this.functId = value;
    }

    /**
     * Gets the value of the object property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getObject() {
        return object;
    }

    /**
     * Sets the value of the object property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setObject(String value) {
        this.object = value;
    }

    /**
     * Gets the value of the objid property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getObjid() {
        return objid;
    }

    /**
     * Sets the value of the objid property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setObjid(String value) {
        this.objid = value;
    }

    /**
     * Gets the value of the orgRuleDesc property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOrgRuleDesc() {
        return orgRuleDesc;
    }

    /**
     * Sets the value of the orgRuleDesc property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setOrgRuleDesc(String value) {
        this.orgRuleDesc = value;
    }

    /**
     * Gets the value of the orgRuleId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOrgRuleId() {
        return orgRuleId;
    }

    /**
     * Sets the value of the orgRuleId property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setOrgRuleId(String value) {
        this.orgRuleId = value;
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

    /**
     * Gets the value of the value property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setValue(String value) {
        // Here the parameter is assigned to the field through this.value. Without the this prefix,
        // the parameter would be assigned to itself.
        this.value = value;
    }

}
