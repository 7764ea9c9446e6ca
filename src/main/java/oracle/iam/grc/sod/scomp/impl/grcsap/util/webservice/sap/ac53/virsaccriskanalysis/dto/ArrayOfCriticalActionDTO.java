/*
 * Holds the CriticalActionDTO entries of an ArrayOfCriticalActionDTO element in one list.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of permissions considered critical actions.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCriticalActionDTO", propOrder = {"criticalActionDTO"})
public class ArrayOfCriticalActionDTO {

    // Repeated CriticalActionDTO children map to entries in document order; a nil child is kept as
    // a null entry.
    @XmlElement(name = "CriticalActionDTO", nillable = true)
    protected List<CriticalActionDTO> criticalActionDTO;

    /**
     * Returns A list of permissions considered critical actions.
     *
     * @return criticalActionList
     */
    public List<CriticalActionDTO> getCriticalActionDTO() {
        // With no setter, callers add items through this live list, which is created here when
        // still null.
        if (criticalActionDTO == null) {
            criticalActionDTO = new ArrayList<CriticalActionDTO>();
        }
        return this.criticalActionDTO;
    }

}
