package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfViolationActionDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfViolationActionDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ViolationActionDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}ViolationActionDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfViolationActionDTO", propOrder = {
    "violationActionDTO"
})
public class ArrayOfViolationActionDTO {

    // Null items keep their position as xsi:nil ViolationActionDTO elements.
    @XmlElement(name = "ViolationActionDTO", nillable = true)
    protected List<ViolationActionDTO> violationActionDTO;

    /**
     * Gets the value of the violationActionDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the violationActionDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getViolationActionDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ViolationActionDTO }
     * 
     * 
     */
    public List<ViolationActionDTO> getViolationActionDTO() {
        // A never-set field becomes an empty list, so a response with no actions reads as empty,
        // not null.
        if (violationActionDTO == null) {
            violationActionDTO = new java.util.ArrayList<ViolationActionDTO>();
        }
        // The live list is returned, so changes appear in the JAXB object and in what it marshals.
        return this.violationActionDTO;
    }

}
