/*
 * JAXB wrapper carrying the CriticalRoleDTO entries of the 5.2 risk analysis service.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of CriticalRoleDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCriticalRoleDTO", propOrder = {
    "criticalRoleDTO"
})
public class ArrayOfCriticalRoleDTO {
    @XmlElement(name = "CriticalRoleDTO", nillable = true)
    protected List<CriticalRoleDTO> criticalRoleDTO;

    // Returns the live backing list, made on first call when unmarshalling found no element. There
    // is no setter, so callers add entries to this list. They may also meet null entries from
    // xsi:nil elements.
    public List<CriticalRoleDTO> getCriticalRoleDTO() {
        if (criticalRoleDTO == null) {
            criticalRoleDTO = new java.util.ArrayList<CriticalRoleDTO>();
        }
        return this.criticalRoleDTO;
    }

}
