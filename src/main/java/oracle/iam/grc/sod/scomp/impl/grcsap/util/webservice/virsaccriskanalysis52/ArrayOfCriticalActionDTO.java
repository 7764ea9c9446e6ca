/*
 * JAXB wrapper for a repeated CriticalActionDTO element in 5.2 service messages.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of CriticalActionDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCriticalActionDTO", propOrder = {
    "criticalActionDTO"
})
public class ArrayOfCriticalActionDTO {
    @XmlElement(name = "CriticalActionDTO", nillable = true)
    protected List<CriticalActionDTO> criticalActionDTO;

    // Never returns null: an absent sequence gives a new stored empty list. java.util.ArrayList is
    // spelled out because this package declares its own ArrayList class. xsi:nil elements show up
    // as null entries.
    public List<CriticalActionDTO> getCriticalActionDTO() {
        if (criticalActionDTO == null) {
            criticalActionDTO = new java.util.ArrayList<CriticalActionDTO>();
        }
        return this.criticalActionDTO;
    }

}
