/*
 * Carries the PermissionDetailDTO items of an ArrayOfPermissionDetailDTO element as a single list.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of permission details.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfPermissionDetailDTO", propOrder = {"permissionDetailDTO"})
public class ArrayOfPermissionDetailDTO {

    // Every PermissionDetailDTO child becomes an entry in order; a nil child is stored as null.
    @XmlElement(name = "PermissionDetailDTO", nillable = true)
    protected List<PermissionDetailDTO> permissionDetailDTO;

    /**
     * returns the array of permission detail.
     *
     * @return permissionDetailsList
     */
    public List<PermissionDetailDTO> getPermissionDetailDTO() {
        // Returns the same live list on every call, creating it on first use; changes made to it
        // are what gets marshalled.
        if (permissionDetailDTO == null) {
            permissionDetailDTO = new ArrayList<PermissionDetailDTO>();
        }
        return this.permissionDetailDTO;
    }

}
