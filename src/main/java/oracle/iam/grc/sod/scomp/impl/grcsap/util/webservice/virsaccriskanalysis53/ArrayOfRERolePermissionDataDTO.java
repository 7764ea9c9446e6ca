package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfRERolePermissionDataDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfRERolePermissionDataDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="RERolePermissionDataDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}RERolePermissionDataDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRERolePermissionDataDTO", propOrder = {
    "reRolePermissionDataDTO"
})
public class ArrayOfRERolePermissionDataDTO {

    // The Java field name reRolePermissionDataDTO must match the propOrder entry; the XML name
    // RERolePermissionDataDTO comes from this annotation.
    @XmlElement(name = "RERolePermissionDataDTO", nillable = true)
    protected List<RERolePermissionDataDTO> reRolePermissionDataDTO;

    /**
     * Gets the value of the reRolePermissionDataDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the reRolePermissionDataDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRERolePermissionDataDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RERolePermissionDataDTO }
     * 
     * 
     */
    public List<RERolePermissionDataDTO> getRERolePermissionDataDTO() {
        // The list is created on demand, so this getter never returns null, even on an empty
        // response.
        if (reRolePermissionDataDTO == null) {
            reRolePermissionDataDTO = new java.util.ArrayList<RERolePermissionDataDTO>();
        }
        // Add items to this live list to send them, since there is no setter to replace it.
        return this.reRolePermissionDataDTO;
    }

}
