/*
 * JAXB wrapper for the ProfileToAddDTO elements of a 5.2 service message.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of ProfileToAddDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfProfileToAddDTO", propOrder = {
    "profileToAddDTO"
})
public class ArrayOfProfileToAddDTO {
    @XmlElement(name = "ProfileToAddDTO", nillable = true)
    protected List<ProfileToAddDTO> profileToAddDTO;

    // Hands out the list itself rather than a copy, created empty on first use. Entries added here
    // are what gets marshalled, and nil elements read back as null entries.
    public List<ProfileToAddDTO> getProfileToAddDTO() {
        if (profileToAddDTO == null) {
            profileToAddDTO = new java.util.ArrayList<ProfileToAddDTO>();
        }
        return this.profileToAddDTO;
    }

}
