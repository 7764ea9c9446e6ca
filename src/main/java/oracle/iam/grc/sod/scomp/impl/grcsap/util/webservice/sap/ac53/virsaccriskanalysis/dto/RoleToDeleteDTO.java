package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RoleToDeleteDTO complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleToDeleteDTO", propOrder = {
    "role",
    "sysKey"
})
public class RoleToDeleteDTO {

    // Because the field is nillable, a null role is written as an element marked xsi:nil rather
    // than left out. The same holds for every nillable field in these classes.
    @XmlElement(nillable = true)
    protected String role;
    // The field name must match the sysKey entry in propOrder, and renaming it changes the element
    // name on the wire.
    @XmlElement(nillable = true)
    protected String sysKey;

    /**
     * Gets the value of the role property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRole() {
        return role;
    }

    /**
     * Sets the value of the role property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRole(String value) {
        this.role = value;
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

}
