/*
 * Binds the ArrayOfProfileToDeleteDTO type to one list of ProfileToDeleteDTO entries.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of profile details to delete/remove.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfProfileToDeleteDTO", propOrder = {"profileToDeleteDTO"})
public class ArrayOfProfileToDeleteDTO {

    // Each ProfileToDeleteDTO child maps to one entry, and a nil child maps to a null entry.
    @XmlElement(name = "ProfileToDeleteDTO", nillable = true)
    protected List<ProfileToDeleteDTO> profileToDeleteDTO;

    /**
     * Returns profile list to delete from the given user.
     *
     * @return profileToDeleteList
     */
    public List<ProfileToDeleteDTO> getProfileToDeleteDTO() {
        // No setter exists, so items are added through the returned list; it is created here when
        // still null.
        if (profileToDeleteDTO == null) {
            profileToDeleteDTO = new ArrayList<ProfileToDeleteDTO>();
        }
        return this.profileToDeleteDTO;
    }

}
