package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of profile details to add.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfProfileToAddDTO", propOrder = {"profileToAddDTO"})
public class ArrayOfProfileToAddDTO {

    // Nil entries are allowed, so list items may be null.
    @XmlElement(name = "ProfileToAddDTO", nillable = true)
    protected List<ProfileToAddDTO> profileToAddDTO;

    /**
     * Returns profile list (to Add) to hte given user.
     *
     * @return profileToAddList
     */
    public List<ProfileToAddDTO> getProfileToAddDTO() {
        // Ensures a non-null list when the element is missing from the XML.
        if (profileToAddDTO == null) {
            profileToAddDTO = new ArrayList<ProfileToAddDTO>();
        }
        // Returns the live list; fill it in place since no setter is provided.
        return this.profileToAddDTO;
    }

}
