package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfRoleToAddDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfRoleToAddDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="RoleToAddDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}RoleToAddDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRoleToAddDTO", propOrder = {
    "roleToAddDTO"
})
public class ArrayOfRoleToAddDTO {

    // A null item marshals as an xsi:nil RoleToAddDTO element rather than being skipped.
    @XmlElement(name = "RoleToAddDTO", nillable = true)
    protected List<RoleToAddDTO> roleToAddDTO;

    /**
     * Gets the value of the roleToAddDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the roleToAddDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRoleToAddDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RoleToAddDTO }
     * 
     * 
     */
    public List<RoleToAddDTO> getRoleToAddDTO() {
        // Lazy creation means no RoleToAddDTO elements are sent until items are added to this
        // list.
        if (roleToAddDTO == null) {
            roleToAddDTO = new java.util.ArrayList<RoleToAddDTO>();
        }
        // There is no setter, so callers add to this live list to supply roles.
        return this.roleToAddDTO;
    }

}
