package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ViolationActionDTO complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViolationActionDTO", propOrder = {
    "action",
    "actionDesc",
    "objid",
    "riskId",
    "roleDesc",
    "sysKey",
    "sysName"
})
public class ViolationActionDTO {

    // With field access, JAXB reads and writes the fields directly and bypasses the accessors. Any
    // logic added to a setter therefore never runs during unmarshalling.
    @XmlElement(nillable = true)
    protected String action;
    @XmlElement(nillable = true)
    protected String actionDesc;
    // The element name is objid in lower case exactly as written. Renaming the field to objId
    // would change the XML element and break the match with the schema.
    @XmlElement(nillable = true)
    protected String objid;
    // riskId is a plain String here, the same as riskId in ViolationRiskDTO. No type ties the two
    // values together.
    @XmlElement(nillable = true)
    protected String riskId;
    @XmlElement(nillable = true)
    protected String roleDesc;
    // The element order follows propOrder, which lists these fields alphabetically. Adding a field
    // means adding its name to propOrder as well, or JAXB rejects the class.
    @XmlElement(nillable = true)
    protected String sysKey;
    @XmlElement(nillable = true)
    protected String sysName;

    /**
     * Gets the value of the action property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAction() {
        return action;
    }

    /**
     * Sets the value of the action property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAction(String value) {
        this.action = value;
    }

    /**
     * Gets the value of the actionDesc property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getActionDesc() {
        return actionDesc;
    }

    /**
     * Sets the value of the actionDesc property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setActionDesc(String value) {
        this.actionDesc = value;
    }

    /**
     * Gets the value of the objid property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getObjid() {
        return objid;
    }

    /**
     * Sets the value of the objid property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setObjid(String value) {
        this.objid = value;
    }

    /**
     * Gets the value of the riskId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRiskId() {
        return riskId;
    }

    /**
     * Sets the value of the riskId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRiskId(String value) {
        this.riskId = value;
    }

    /**
     * Gets the value of the roleDesc property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRoleDesc() {
        return roleDesc;
    }

    /**
     * Sets the value of the roleDesc property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRoleDesc(String value) {
        this.roleDesc = value;
    }

    /**
     * Gets the value of the sysKey property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSysKey() {
        return sysKey;
    }

    /**
     * Sets the value of the sysKey property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSysKey(String value) {
        this.sysKey = value;
    }

    /**
     * Gets the value of the sysName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSysName() {
        return sysName;
    }

    /**
     * Sets the value of the sysName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSysName(String value) {
        this.sysName = value;
    }

}
