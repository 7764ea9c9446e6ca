package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CompositeRoleDTO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="CompositeRoleDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="childRole" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="compRoleDesc" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="role" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CompositeRoleDTO", propOrder = {
		"childRole",
		"compRoleDesc",
		"role"
})
public class CompositeRoleDTO {

    // The field order in propOrder sets the element order in the XML sequence. Renaming a field or
    // reordering it there changes the wire format.
    @XmlElement(nillable = true)
    protected String childRole;
    // Nillable means that a null value set here is written as an xsi:nil element. Without
    // nillable, the element would simply be left out.
    @XmlElement(nillable = true)
    protected String compRoleDesc;
    // The names are matched by field, because access is FIELD. The XML element name comes from
    // this field name, not from the getter.
    @XmlElement(nillable = true)
    protected String role;

    /**
     * Gets the value of the childRole property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getChildRole() {
        return childRole;
    }

    /**
     * Sets the value of the childRole property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setChildRole(String value) {
        this.childRole = value;
    }

    /**
     * Gets the value of the compRoleDesc property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCompRoleDesc() {
        return compRoleDesc;
    }

    /**
     * Sets the value of the compRoleDesc property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCompRoleDesc(String value) {
        this.compRoleDesc = value;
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

}
