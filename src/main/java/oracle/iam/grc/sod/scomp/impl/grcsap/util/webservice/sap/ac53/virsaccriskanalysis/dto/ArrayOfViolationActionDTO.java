/*
 * Binds the ArrayOfViolationActionDTO schema type to one list of ViolationActionDTO entries.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of violation actions.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfViolationActionDTO", propOrder = {"violationActionDTO"})
public class ArrayOfViolationActionDTO {

    // Each ViolationActionDTO child becomes an entry, and one marked nil becomes null.
    @XmlElement(name = "ViolationActionDTO", nillable = true)
    protected List<ViolationActionDTO> violationActionDTO;

    /**
     * Return the violations Action list.
     *
     * @return violationActionList
     */
    public List<ViolationActionDTO> getViolationActionDTO() {
        // Never returns null, because the list is made on first access; with no setter, this
        // returned list is the only way to fill it.
        if (violationActionDTO == null) {
            violationActionDTO = new ArrayList<ViolationActionDTO>();
        }
        return this.violationActionDTO;
    }

}
