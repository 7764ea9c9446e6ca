package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfCriticalRoleDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfCriticalRoleDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CriticalRoleDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}CriticalRoleDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCriticalRoleDTO", propOrder = {
    "criticalRoleDTO"
})
public class ArrayOfCriticalRoleDTO {

    // Null entries are kept as xsi:nil CriticalRoleDTO elements, so code reading the list must
    // allow for nulls.
    @XmlElement(name = "CriticalRoleDTO", nillable = true)
    protected List<CriticalRoleDTO> criticalRoleDTO;

    /**
     * Gets the value of the criticalRoleDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the criticalRoleDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCriticalRoleDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CriticalRoleDTO }
     * 
     * 
     */
    public List<CriticalRoleDTO> getCriticalRoleDTO() {
        // Creation is lazy and unsynchronized, so the first call from two threads at once may
        // leave one of them holding a list that is then discarded.
        if (criticalRoleDTO == null) {
            criticalRoleDTO = new java.util.ArrayList<CriticalRoleDTO>();
        }
        // The field itself is returned, so edits made through it are what gets sent.
        return this.criticalRoleDTO;
    }

}
