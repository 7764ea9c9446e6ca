/*
 * JAXB wrapper for the RERolePermissionDataDTO elements of a 5.2 service message.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of RERolePermissionDataDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRERolePermissionDataDTO", propOrder = {
    "reRolePermissionDataDTO"
})
public class ArrayOfRERolePermissionDataDTO {
    // With field access, the element binding comes from this field and not from the getter, whose
    // name capitalises the prefix differently.
    @XmlElement(name = "RERolePermissionDataDTO", nillable = true)
    protected List<RERolePermissionDataDTO> reRolePermissionDataDTO;

    // Returns the live list, created empty on first call. A null entry means an xsi:nil element.
    public List<RERolePermissionDataDTO> getRERolePermissionDataDTO() {
        if (reRolePermissionDataDTO == null) {
            reRolePermissionDataDTO = new java.util.ArrayList<RERolePermissionDataDTO>();
        }
        return this.reRolePermissionDataDTO;
    }

}
