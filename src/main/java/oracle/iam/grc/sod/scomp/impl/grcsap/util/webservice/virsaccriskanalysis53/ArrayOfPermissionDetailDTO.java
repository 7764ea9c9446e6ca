package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfPermissionDetailDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfPermissionDetailDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="PermissionDetailDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}PermissionDetailDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfPermissionDetailDTO", propOrder = {
    "permissionDetailDTO"
})
public class ArrayOfPermissionDetailDTO {

    // A null entry marshals as an xsi:nil PermissionDetailDTO element, and nil elements read back
    // as null entries.
    @XmlElement(name = "PermissionDetailDTO", nillable = true)
    protected List<PermissionDetailDTO> permissionDetailDTO;

    /**
     * Gets the value of the permissionDetailDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the permissionDetailDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPermissionDetailDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PermissionDetailDTO }
     * 
     * 
     */
    public List<PermissionDetailDTO> getPermissionDetailDTO() {
        // An absent element and a missing list both give an empty list here, so code using it
        // needs no null check.
        if (permissionDetailDTO == null) {
            permissionDetailDTO = new java.util.ArrayList<PermissionDetailDTO>();
        }
        // With no setter, filling this returned live list is the only way to supply items.
        return this.permissionDetailDTO;
    }

}
