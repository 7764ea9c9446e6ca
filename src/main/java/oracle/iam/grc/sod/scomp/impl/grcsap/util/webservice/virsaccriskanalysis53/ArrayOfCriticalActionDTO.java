package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfCriticalActionDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfCriticalActionDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CriticalActionDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}CriticalActionDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCriticalActionDTO", propOrder = {
    "criticalActionDTO"
})
public class ArrayOfCriticalActionDTO {

    // With nillable, a null in the list becomes an xsi:nil CriticalActionDTO element, so readers
    // must skip null entries.
    @XmlElement(name = "CriticalActionDTO", nillable = true)
    protected List<CriticalActionDTO> criticalActionDTO;

    /**
     * Gets the value of the criticalActionDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the criticalActionDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCriticalActionDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CriticalActionDTO }
     * 
     * 
     */
    public List<CriticalActionDTO> getCriticalActionDTO() {
        // A list is created on first access, so this getter never returns null, even before
        // unmarshalling sets the field.
        if (criticalActionDTO == null) {
            criticalActionDTO = new java.util.ArrayList<CriticalActionDTO>();
        }
        // Changes to the returned list are marshalled as they are, in list order, with duplicates
        // kept.
        return this.criticalActionDTO;
    }

}
