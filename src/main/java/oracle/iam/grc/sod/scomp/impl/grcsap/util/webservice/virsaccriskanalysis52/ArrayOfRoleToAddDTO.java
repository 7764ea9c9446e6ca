/*
 * JAXB wrapper for the RoleToAddDTO elements of a 5.2 service message.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of RoleToAddDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRoleToAddDTO", propOrder = {
    "roleToAddDTO"
})
public class ArrayOfRoleToAddDTO {
    @XmlElement(name = "RoleToAddDTO", nillable = true)
    protected List<RoleToAddDTO> roleToAddDTO;

    // Always returns the same live list, creating it when JAXB left it null. Adding to it is the
    // only way to fill the wrapper.
    public List<RoleToAddDTO> getRoleToAddDTO() {
        if (roleToAddDTO == null) {
            roleToAddDTO = new java.util.ArrayList<RoleToAddDTO>();
        }
        return this.roleToAddDTO;
    }

}
