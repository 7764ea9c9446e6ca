/*
 * Wraps repeated CriticalRoleDTO elements as one list for the ArrayOfCriticalRoleDTO type.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An array of critical role list.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCriticalRoleDTO", propOrder = {"criticalRoleDTO"})
public class ArrayOfCriticalRoleDTO {

    // One entry per CriticalRoleDTO child; nillable lets an entry be null.
    @XmlElement(name = "CriticalRoleDTO", nillable = true)
    protected List<CriticalRoleDTO> criticalRoleDTO;

    /**
     * Returns the critical role DTO list.
     *
     * @return criticalRoleDTO
     */
    public List<CriticalRoleDTO> getCriticalRoleDTO() {
        // Lazy creation means an empty or missing element yields an empty list rather than null.
        if (criticalRoleDTO == null) {
            criticalRoleDTO = new ArrayList<CriticalRoleDTO>();
        }
        return this.criticalRoleDTO;
    }

}
