package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WSRAInputParamOrgLevelDTO complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WSRAInputParamOrgLevelDTO", propOrder = {
    "orgLevel",
    "orgRules",
    "orgValues"
})
public class WSRAInputParamOrgLevelDTO {

    // orgLevel is a plain String and is not checked against orgRules or orgValues.
    @XmlElement(nillable = true)
    protected String orgLevel;
    // orgRules and orgValues share the same range wrapper type, and either one may be null on its
    // own.
    @XmlElement(nillable = true)
    protected ArrayOfWSRangeDataDTO orgRules;
    // The element order is fixed by propOrder as orgLevel, orgRules, then orgValues.
    @XmlElement(nillable = true)
    protected ArrayOfWSRangeDataDTO orgValues;

    /**
     * Gets the value of the orgLevel property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOrgLevel() {
        return orgLevel;
    }

    /**
     * Sets the value of the orgLevel property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOrgLevel(String value) {
        this.orgLevel = value;
    }

    /**
     * Gets the value of the orgRules property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public ArrayOfWSRangeDataDTO getOrgRules() {
        return orgRules;
    }

    /**
     * Sets the value of the orgRules property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public void setOrgRules(ArrayOfWSRangeDataDTO value) {
        this.orgRules = value;
    }

    /**
     * Gets the value of the orgValues property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public ArrayOfWSRangeDataDTO getOrgValues() {
        return orgValues;
    }

    /**
     * Sets the value of the orgValues property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public void setOrgValues(ArrayOfWSRangeDataDTO value) {
        this.orgValues = value;
    }

}
