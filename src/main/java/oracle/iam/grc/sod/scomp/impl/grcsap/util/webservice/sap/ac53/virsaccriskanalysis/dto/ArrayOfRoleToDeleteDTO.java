package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of Role details to delete/remove.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRoleToDeleteDTO", propOrder = {"roleToDeleteDTO"})
public class ArrayOfRoleToDeleteDTO {

    // A nil entry in the XML appears as a null list item.
    @XmlElement(name = "RoleToDeleteDTO", nillable = true)
    protected List<RoleToDeleteDTO> roleToDeleteDTO;

    /**
     * Returns role list to delete from the given user.
     *
     * @return roleToDeleteList
     */
    public List<RoleToDeleteDTO> getRoleToDeleteDTO() {
        // An absent element reads as an empty list, not null.
        if (roleToDeleteDTO == null) {
            roleToDeleteDTO = new ArrayList<RoleToDeleteDTO>();
        }
        // Callers fill this same list in place; there is no setter.
        return this.roleToDeleteDTO;
    }

}
