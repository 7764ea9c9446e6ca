/*
 * JAXB wrapper holding the CompositeRoleDTO elements of a 5.2 risk analysis message.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of CompositeRoleDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCompositeRoleDTO", propOrder = {
    "compositeRoleDTO"
})
public class ArrayOfCompositeRoleDTO {
    @XmlElement(name = "CompositeRoleDTO", nillable = true)
    protected List<CompositeRoleDTO> compositeRoleDTO;

    // Creates the list on first access, since JAXB leaves the field null when no element arrived.
    // Callers add to the returned list in place, and a nil element arrives as a null entry.
    public List<CompositeRoleDTO> getCompositeRoleDTO() {
        if (compositeRoleDTO == null) {
            compositeRoleDTO = new java.util.ArrayList<CompositeRoleDTO>();
        }
        return this.compositeRoleDTO;
    }

}
