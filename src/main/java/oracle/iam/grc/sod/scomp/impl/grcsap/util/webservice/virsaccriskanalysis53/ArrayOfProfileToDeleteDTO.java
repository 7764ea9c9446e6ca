package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfProfileToDeleteDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfProfileToDeleteDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ProfileToDeleteDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}ProfileToDeleteDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfProfileToDeleteDTO", propOrder = {
    "profileToDeleteDTO"
})
public class ArrayOfProfileToDeleteDTO {

    // A null item is sent as an xsi:nil ProfileToDeleteDTO element, so a reader can get null
    // entries back.
    @XmlElement(name = "ProfileToDeleteDTO", nillable = true)
    protected List<ProfileToDeleteDTO> profileToDeleteDTO;

    /**
     * Gets the value of the profileToDeleteDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the profileToDeleteDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProfileToDeleteDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProfileToDeleteDTO }
     * 
     * 
     */
    public List<ProfileToDeleteDTO> getProfileToDeleteDTO() {
        // Lazy creation makes empty and unset look the same; both marshal to zero
        // ProfileToDeleteDTO elements.
        if (profileToDeleteDTO == null) {
            profileToDeleteDTO = new java.util.ArrayList<ProfileToDeleteDTO>();
        }
        // This is the field itself, not a copy, so callers change the object by editing it.
        return this.profileToDeleteDTO;
    }

}
