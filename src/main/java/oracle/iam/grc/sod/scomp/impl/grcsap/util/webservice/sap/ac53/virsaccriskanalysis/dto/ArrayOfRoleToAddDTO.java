package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of Role details to add.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRoleToAddDTO", propOrder = {"roleToAddDTO"})
public class ArrayOfRoleToAddDTO {

    // Nillable entries allow null items in the list.
    @XmlElement(name = "RoleToAddDTO", nillable = true)
    protected List<RoleToAddDTO> roleToAddDTO;

    /**
     * Returns role list (to Add) to hte given user.
     *
     * @return roleToAddList
     */
    public List<RoleToAddDTO> getRoleToAddDTO() {
        // Guarantees a non-null list even when the element is missing.
        if (roleToAddDTO == null) {
            roleToAddDTO = new ArrayList<RoleToAddDTO>();
        }
        // Live list: roles added here are the ones sent in the request.
        return this.roleToAddDTO;
    }

}
