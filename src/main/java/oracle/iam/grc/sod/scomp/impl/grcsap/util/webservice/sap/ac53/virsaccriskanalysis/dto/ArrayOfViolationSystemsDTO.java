/*
 * Maps the ArrayOfViolationSystemsDTO type to one list of ViolationSystemsDTO entries.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of Violated Systems.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfViolationSystemsDTO", propOrder = {"violationSystemsDTO"})
public class ArrayOfViolationSystemsDTO {

    // Each ViolationSystemsDTO child becomes one entry, and a nil child is kept as a null entry.
    @XmlElement(name = "ViolationSystemsDTO", nillable = true)
    protected List<ViolationSystemsDTO> violationSystemsDTO;

    /**
     * Returns Violation Systems list.
     *
     * @return violationSystemsList
     */
    public List<ViolationSystemsDTO> getViolationSystemsDTO() {
        // Made on first use and returned live, so edits made through it are what marshalling
        // writes out.
        if (violationSystemsDTO == null) {
            violationSystemsDTO = new ArrayList<ViolationSystemsDTO>();
        }
        return this.violationSystemsDTO;
    }

}
