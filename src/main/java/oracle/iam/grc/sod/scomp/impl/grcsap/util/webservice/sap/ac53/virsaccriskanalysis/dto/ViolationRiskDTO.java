package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ViolationRiskDTO complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViolationRiskDTO", propOrder = {
    "riskDesc",
    "riskId",
    "riskLevel",
    "violationCount"
})
public class ViolationRiskDTO {

    // The string fields here are nillable and may unmarshal as null, so callers must check them
    // before use.
    @XmlElement(nillable = true)
    protected String riskDesc;
    @XmlElement(nillable = true)
    protected String riskId;
    // riskLevel is a free String, and this class does not restrict it to any set of values.
    @XmlElement(nillable = true)
    protected String riskLevel;
    // As a primitive int, violationCount is never null and is not nillable. If the element is
    // absent it stays 0, so a missing count cannot be told apart from a real 0.
    protected int violationCount;

    /**
     * Gets the value of the riskDesc property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRiskDesc() {
        return riskDesc;
    }

    /**
     * Sets the value of the riskDesc property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRiskDesc(String value) {
        this.riskDesc = value;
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
     * Gets the value of the riskLevel property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRiskLevel() {
        return riskLevel;
    }

    /**
     * Sets the value of the riskLevel property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRiskLevel(String value) {
        this.riskLevel = value;
    }

    /**
     * Gets the value of the violationCount property.
     *
     */
    public int getViolationCount() {
        return violationCount;
    }

    /**
     * Sets the value of the violationCount property.
     *
     */
    public void setViolationCount(int value) {
        this.violationCount = value;
    }

}
