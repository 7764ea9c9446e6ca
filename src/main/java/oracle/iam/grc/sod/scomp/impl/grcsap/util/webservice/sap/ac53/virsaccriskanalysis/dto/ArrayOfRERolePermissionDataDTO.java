/*
 * Maps the ArrayOfRERolePermissionDataDTO schema type to one list of RERolePermissionDataDTO
 * items.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of role permission details.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRERolePermissionDataDTO", propOrder = {"reRolePermissionDataDTO"})
public class ArrayOfRERolePermissionDataDTO {

    // The Java field name starts in lower case while the element stays RERolePermissionDataDTO;
    // nil children become null entries.
    @XmlElement(name = "RERolePermissionDataDTO", nillable = true)
    protected List<RERolePermissionDataDTO> reRolePermissionDataDTO;

    /**
     * Returns the role Permission Data list.
     *
     * @return rERolePermissionDataList
     */
    public List<RERolePermissionDataDTO> getRERolePermissionDataDTO() {
        // Created on first call, so the result is never null and callers fill it in place.
        if (reRolePermissionDataDTO == null) {
            reRolePermissionDataDTO = new ArrayList<RERolePermissionDataDTO>();
        }
        return this.reRolePermissionDataDTO;
    }

}
