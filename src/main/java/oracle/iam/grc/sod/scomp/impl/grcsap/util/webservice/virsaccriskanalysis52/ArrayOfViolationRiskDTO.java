/*
 * JAXB wrapper for the ViolationRiskDTO elements of a 5.2 service message.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of ViolationRiskDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfViolationRiskDTO", propOrder = {
    "violationRiskDTO"
})
public class ArrayOfViolationRiskDTO {
    @XmlElement(name = "ViolationRiskDTO", nillable = true)
    protected List<ViolationRiskDTO> violationRiskDTO;

    // Creates the list once and returns it live. Callers add to it to build a message, and should
    // skip null entries produced by nil elements.
    public List<ViolationRiskDTO> getViolationRiskDTO() {
        if (violationRiskDTO == null) {
            violationRiskDTO = new java.util.ArrayList<ViolationRiskDTO>();
        }
        return this.violationRiskDTO;
    }

}
