package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.java.lang.ArrayOfString;

/**
 * <p>
 * Java class for RiskActionsDTO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="RiskActionsDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="actions" type="ArrayOfString" minOccurs="0"/>
 *         &lt;element name="riskId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sysKeys" type="ArrayOfString" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RiskActionsDTO", propOrder = {
		"actions",
		"riskId",
		"sysKeys"
})
public class RiskActionsDTO {

    // The actions and sysKeys fields use the ArrayOfString wrapper and not a List. Each may be
    // null, so callers must check it before reading its contents.
    @XmlElement(nillable = true)
    protected ArrayOfString actions;
    @XmlElement(nillable = true)
    protected String riskId;
    // Nothing here keeps sysKeys and actions aligned in size or order.
    @XmlElement(nillable = true)
    protected ArrayOfString sysKeys;

    /**
     * Gets the value of the actions property.
     * 
     * @return possible object is {@link ArrayOfString }
     * 
     */
    public ArrayOfString getActions() {
        return actions;
    }

    /**
     * Sets the value of the actions property.
     * 
     * @param value
     *            allowed object is {@link ArrayOfString }
     * 
     */
    public void setActions(ArrayOfString value) {
        this.actions = value;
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
     * Gets the value of the sysKeys property.
     * 
     * @return possible object is {@link ArrayOfString }
     * 
     */
    public ArrayOfString getSysKeys() {
        return sysKeys;
    }

    /**
     * Sets the value of the sysKeys property.
     * 
     * @param value
     *            allowed object is {@link ArrayOfString }
     * 
     */
    public void setSysKeys(ArrayOfString value) {
        this.sysKeys = value;
    }

}
