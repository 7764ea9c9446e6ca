/*
 * Holds the ViolationRiskDTO items of an ArrayOfViolationRiskDTO element in one list.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of violation risks.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfViolationRiskDTO", propOrder = {"violationRiskDTO"})
public class ArrayOfViolationRiskDTO {

    // Repeated ViolationRiskDTO children map to entries in order; nillable allows null entries.
    @XmlElement(name = "ViolationRiskDTO", nillable = true)
    protected List<ViolationRiskDTO> violationRiskDTO;

    /**
     * Returns violations risks list.
     *
     * @return violationRisksList
     */
    public List<ViolationRiskDTO> getViolationRiskDTO() {
        // Creates the list when still null, so callers always get a live list they can add to.
        if (violationRiskDTO == null) {
            violationRiskDTO = new ArrayList<ViolationRiskDTO>();
        }
        return this.violationRiskDTO;
    }

}
