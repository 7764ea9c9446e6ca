/*
 * Binds the ArrayOfCompositeRoleDTO schema type to one list of CompositeRoleDTO entries.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of composite role details.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCompositeRoleDTO", propOrder = {"compositeRoleDTO"})
public class ArrayOfCompositeRoleDTO {

    // Each repeated CompositeRoleDTO child element becomes one list entry, and an element marked
    // nil becomes a null entry.
    @XmlElement(name = "CompositeRoleDTO", nillable = true)
    protected List<CompositeRoleDTO> compositeRoleDTO;

    /**
     * Returns the composite role list.
     *
     * @return compositeRoleDTO
     */
    public List<CompositeRoleDTO> getCompositeRoleDTO() {
        // Created on first access, so the getter never returns null and an absent list reads as
        // empty.
        if (compositeRoleDTO == null) {
            compositeRoleDTO = new ArrayList<CompositeRoleDTO>();
        }
        return this.compositeRoleDTO;
    }

}
