package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WSRAInputParamSimInfoDTO complex type.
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

    // excludeValues and riskFromSimOnly are primitives, so they always serialize and default to
    // false when the caller does not set them.
    protected boolean excludeValues;
    protected boolean riskFromSimOnly;
    // simObjRange uses the from/to range wrapper and is nillable.
    @XmlElement(nillable = true)
    protected ArrayOfWSRangeDataDTO simObjRange;
    // simObjType is an int and is sent as 0 when unset, the same as objType in the input
    // parameters.
    protected int simObjType;
    // simPermlist is the only field that uses the role-permission data wrapper, and it is
    // nillable.
    @XmlElement(nillable = true)
    protected ArrayOfRERolePermissionDataDTO simPermlist;
    // simSysKey and simSysType are nillable strings. No rule in this class makes them required
    // when the other simulation fields are set.
    @XmlElement(nillable = true)
    protected String simSysKey;
    @XmlElement(nillable = true)
    protected String simSysType;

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
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public ArrayOfWSRangeDataDTO getSimObjRange() {
        return simObjRange;
    }

    /**
     * Sets the value of the simObjRange property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public void setSimObjRange(ArrayOfWSRangeDataDTO value) {
        this.simObjRange = value;
    }

    /**
     * Gets the value of the simObjType property.
     *
     */
    public int getSimObjType() {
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
     *     {@link ArrayOfRERolePermissionDataDTO }
     *
     */
    public ArrayOfRERolePermissionDataDTO getSimPermlist() {
        return simPermlist;
    }

    /**
     * Sets the value of the simPermlist property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfRERolePermissionDataDTO }
     *
     */
    public void setSimPermlist(ArrayOfRERolePermissionDataDTO value) {
        this.simPermlist = value;
    }

    /**
     * Gets the value of the simSysKey property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSimSysKey() {
        return simSysKey;
    }

    /**
     * Sets the value of the simSysKey property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSimSysKey(String value) {
        this.simSysKey = value;
    }

    /**
     * Gets the value of the simSysType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSimSysType() {
        return simSysType;
    }

    /**
     * Sets the value of the simSysType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSimSysType(String value) {
        this.simSysType = value;
    }

}
