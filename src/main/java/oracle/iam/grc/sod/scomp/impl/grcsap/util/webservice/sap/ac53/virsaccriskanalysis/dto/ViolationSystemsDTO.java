package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ViolationSystemsDTO complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViolationSystemsDTO", propOrder = {
    "sysKey",
    "sysName"
})
public class ViolationSystemsDTO {

    // sysKey and sysName are independent strings, and either one may be null after unmarshalling.
    @XmlElement(nillable = true)
    protected String sysKey;
    // The element order is fixed by propOrder as sysKey then sysName.
    @XmlElement(nillable = true)
    protected String sysName;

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
