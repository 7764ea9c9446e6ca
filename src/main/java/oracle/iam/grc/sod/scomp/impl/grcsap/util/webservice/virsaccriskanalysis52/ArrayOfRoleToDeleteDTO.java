/*
 * JAXB wrapper for the RoleToDeleteDTO elements of a 5.2 service message.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of RoleToDeleteDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRoleToDeleteDTO", propOrder = {
    "roleToDeleteDTO"
})
public class ArrayOfRoleToDeleteDTO {
    @XmlElement(name = "RoleToDeleteDTO", nillable = true)
    protected List<RoleToDeleteDTO> roleToDeleteDTO;

    // Creates the list on first access and returns it, not a copy. java.util.ArrayList is
    // qualified because this package has its own ArrayList type.
    public List<RoleToDeleteDTO> getRoleToDeleteDTO() {
        if (roleToDeleteDTO == null) {
            roleToDeleteDTO = new java.util.ArrayList<RoleToDeleteDTO>();
        }
        return this.roleToDeleteDTO;
    }

}
