package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WSRangeDataDTO complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WSRangeDataDTO", propOrder = {
    "fromValue",
    "toValue"
})
public class WSRangeDataDTO {

    // fromValue and toValue are both strings, so any ordering between them is lexical. This class
    // does not check that fromValue is at most toValue.
    @XmlElement(nillable = true)
    protected String fromValue;
    // A null toValue is sent as a nil element. How the service reads a range without an upper
    // bound is not defined here.
    @XmlElement(nillable = true)
    protected String toValue;

    /**
     * Gets the value of the fromValue property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFromValue() {
        return fromValue;
    }

    /**
     * Sets the value of the fromValue property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFromValue(String value) {
        this.fromValue = value;
    }

    /**
     * Gets the value of the toValue property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getToValue() {
        return toValue;
    }

    /**
     * Sets the value of the toValue property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setToValue(String value) {
        this.toValue = value;
    }

}
