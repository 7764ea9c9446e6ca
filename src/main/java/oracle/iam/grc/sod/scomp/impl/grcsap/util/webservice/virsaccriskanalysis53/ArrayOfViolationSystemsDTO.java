package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfViolationSystemsDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfViolationSystemsDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ViolationSystemsDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}ViolationSystemsDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfViolationSystemsDTO", propOrder = {
    "violationSystemsDTO"
})
public class ArrayOfViolationSystemsDTO {

    // Nillable keeps null entries as xsi:nil ViolationSystemsDTO elements instead of dropping
    // them.
    @XmlElement(name = "ViolationSystemsDTO", nillable = true)
    protected List<ViolationSystemsDTO> violationSystemsDTO;

    /**
     * Gets the value of the violationSystemsDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the violationSystemsDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getViolationSystemsDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ViolationSystemsDTO }
     * 
     * 
     */
    public List<ViolationSystemsDTO> getViolationSystemsDTO() {
        // An absent element and an unset field both give an empty list, so callers need no null
        // check.
        if (violationSystemsDTO == null) {
            violationSystemsDTO = new java.util.ArrayList<ViolationSystemsDTO>();
        }
        // With no setter, this live reference is the only way to change the contents.
        return this.violationSystemsDTO;
    }

}
