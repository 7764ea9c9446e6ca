/*
 * JAXB wrapper for the ViolationSystemsDTO elements of a 5.2 service message.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of ViolationSystemsDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfViolationSystemsDTO", propOrder = {
    "violationSystemsDTO"
})
public class ArrayOfViolationSystemsDTO {
    @XmlElement(name = "ViolationSystemsDTO", nillable = true)
    protected List<ViolationSystemsDTO> violationSystemsDTO;

    // Never null: a fresh empty list is stored when JAXB set none. The qualified
    // java.util.ArrayList keeps this package's ArrayList class out. Entries may be null for
    // xsi:nil elements.
    public List<ViolationSystemsDTO> getViolationSystemsDTO() {
        if (violationSystemsDTO == null) {
            violationSystemsDTO = new java.util.ArrayList<ViolationSystemsDTO>();
        }
        return this.violationSystemsDTO;
    }

}
