/*
 * JAXB wrapper for the PermissionDetailDTO sequence of a 5.2 service message.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of PermissionDetailDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfPermissionDetailDTO", propOrder = {
    "permissionDetailDTO"
})
public class ArrayOfPermissionDetailDTO {
    @XmlElement(name = "PermissionDetailDTO", nillable = true)
    protected List<PermissionDetailDTO> permissionDetailDTO;

    // An absent sequence gives a new empty list, stored so that later additions are marshalled.
    // java.util.ArrayList is qualified because the package's own ArrayList class would otherwise
    // be picked.
    public List<PermissionDetailDTO> getPermissionDetailDTO() {
        if (permissionDetailDTO == null) {
            permissionDetailDTO = new java.util.ArrayList<PermissionDetailDTO>();
        }
        return this.permissionDetailDTO;
    }

}
