package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfProfileToAddDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfProfileToAddDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ProfileToAddDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}ProfileToAddDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfProfileToAddDTO", propOrder = {
    "profileToAddDTO"
})
public class ArrayOfProfileToAddDTO {

    // Nillable keeps null items in position as xsi:nil ProfileToAddDTO elements instead of leaving
    // them out.
    @XmlElement(name = "ProfileToAddDTO", nillable = true)
    protected List<ProfileToAddDTO> profileToAddDTO;

    /**
     * Gets the value of the profileToAddDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the profileToAddDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProfileToAddDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProfileToAddDTO }
     * 
     * 
     */
    public List<ProfileToAddDTO> getProfileToAddDTO() {
        // The first call creates the list, so this getter never yields null; it still has no
        // setter.
        if (profileToAddDTO == null) {
            profileToAddDTO = new java.util.ArrayList<ProfileToAddDTO>();
        }
        // Items added to this reference are marshalled in order, with duplicates as they are.
        return this.profileToAddDTO;
    }

}
