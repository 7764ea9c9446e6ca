package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfCompositeRoleDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfCompositeRoleDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CompositeRoleDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}CompositeRoleDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCompositeRoleDTO", propOrder = {
    "compositeRoleDTO"
})
public class ArrayOfCompositeRoleDTO {

    // With nillable, a null entry is written as an xsi:nil element and keeps its position, rather
    // than being dropped.
    @XmlElement(name = "CompositeRoleDTO", nillable = true)
    protected List<CompositeRoleDTO> compositeRoleDTO;

    /**
     * Gets the value of the compositeRoleDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the compositeRoleDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCompositeRoleDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CompositeRoleDTO }
     * 
     * 
     */
    public List<CompositeRoleDTO> getCompositeRoleDTO() {
        // An empty list and an absent element both marshal to no CompositeRoleDTO elements, so the
        // two cannot be told apart on the wire.
        if (compositeRoleDTO == null) {
            compositeRoleDTO = new java.util.ArrayList<CompositeRoleDTO>();
        }
        // Callers must fill this returned reference in place, since the class has no setter for
        // the list.
        return this.compositeRoleDTO;
    }

}
