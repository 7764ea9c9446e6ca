/*
 * JAXB wrapper for the ViolationActionDTO elements of a 5.2 service message.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of ViolationActionDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfViolationActionDTO", propOrder = {
    "violationActionDTO"
})
public class ArrayOfViolationActionDTO {
    @XmlElement(name = "ViolationActionDTO", nillable = true)
    protected List<ViolationActionDTO> violationActionDTO;

    // Returns the stored list, first creating it when no element was unmarshalled. So an empty
    // answer and a missing one look the same: an empty list. Null entries come from xsi:nil
    // elements.
    public List<ViolationActionDTO> getViolationActionDTO() {
        if (violationActionDTO == null) {
            violationActionDTO = new java.util.ArrayList<ViolationActionDTO>();
        }
        return this.violationActionDTO;
    }

}
