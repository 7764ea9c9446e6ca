/*
 * JAXB wrapper listing the ProfileToDeleteDTO elements of a 5.2 service message.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of ProfileToDeleteDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfProfileToDeleteDTO", propOrder = {
    "profileToDeleteDTO"
})
public class ArrayOfProfileToDeleteDTO {
    @XmlElement(name = "ProfileToDeleteDTO", nillable = true)
    protected List<ProfileToDeleteDTO> profileToDeleteDTO;

    // Creates and keeps an empty list when JAXB set none, so callers can always add to it. The
    // qualified java.util.ArrayList avoids this package's own ArrayList class. Null entries stand
    // for xsi:nil elements.
    public List<ProfileToDeleteDTO> getProfileToDeleteDTO() {
        if (profileToDeleteDTO == null) {
            profileToDeleteDTO = new java.util.ArrayList<ProfileToDeleteDTO>();
        }
        return this.profileToDeleteDTO;
    }

}
