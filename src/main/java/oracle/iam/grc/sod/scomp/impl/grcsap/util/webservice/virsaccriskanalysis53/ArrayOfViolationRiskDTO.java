package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfViolationRiskDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfViolationRiskDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ViolationRiskDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}ViolationRiskDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfViolationRiskDTO", propOrder = {
    "violationRiskDTO"
})
public class ArrayOfViolationRiskDTO {

    // A null entry is sent as an xsi:nil ViolationRiskDTO element, and consumers may see null
    // items.
    @XmlElement(name = "ViolationRiskDTO", nillable = true)
    protected List<ViolationRiskDTO> violationRiskDTO;

    /**
     * Gets the value of the violationRiskDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the violationRiskDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getViolationRiskDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ViolationRiskDTO }
     * 
     * 
     */
    public List<ViolationRiskDTO> getViolationRiskDTO() {
        // Lazy creation means this getter never returns null, even when the response carries no
        // risks.
        if (violationRiskDTO == null) {
            violationRiskDTO = new java.util.ArrayList<ViolationRiskDTO>();
        }
        // Items added here are marshalled in list order, with duplicates as they are.
        return this.violationRiskDTO;
    }

}
