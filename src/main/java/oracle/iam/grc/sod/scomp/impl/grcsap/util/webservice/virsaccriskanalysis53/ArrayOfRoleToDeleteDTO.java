package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfRoleToDeleteDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfRoleToDeleteDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="RoleToDeleteDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}RoleToDeleteDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRoleToDeleteDTO", propOrder = {
    "roleToDeleteDTO"
})
public class ArrayOfRoleToDeleteDTO {

    // Null items are written as xsi:nil RoleToDeleteDTO elements and read back as null entries.
    @XmlElement(name = "RoleToDeleteDTO", nillable = true)
    protected List<RoleToDeleteDTO> roleToDeleteDTO;

    /**
     * Gets the value of the roleToDeleteDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the roleToDeleteDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRoleToDeleteDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RoleToDeleteDTO }
     * 
     * 
     */
    public List<RoleToDeleteDTO> getRoleToDeleteDTO() {
        // An empty or absent element unmarshals to an empty list here, never null.
        if (roleToDeleteDTO == null) {
            roleToDeleteDTO = new java.util.ArrayList<RoleToDeleteDTO>();
        }
        // Edits to this returned field, not to a copy, are what gets marshalled.
        return this.roleToDeleteDTO;
    }

}
