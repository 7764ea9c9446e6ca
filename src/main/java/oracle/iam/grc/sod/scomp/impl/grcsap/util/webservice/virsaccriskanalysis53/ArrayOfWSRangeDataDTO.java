package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfWSRangeDataDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfWSRangeDataDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="WSRangeDataDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}WSRangeDataDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfWSRangeDataDTO", propOrder = {
    "wsRangeDataDTO"
})
public class ArrayOfWSRangeDataDTO {

    // The Java field is wsRangeDataDTO, which matches propOrder; the XML name WSRangeDataDTO comes
    // from this annotation.
    @XmlElement(name = "WSRangeDataDTO", nillable = true)
    protected List<WSRangeDataDTO> wsRangeDataDTO;

    /**
     * Gets the value of the wsRangeDataDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the wsRangeDataDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getWSRangeDataDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link WSRangeDataDTO }
     * 
     * 
     */
    public List<WSRangeDataDTO> getWSRangeDataDTO() {
        // The list is created on first call, so this never returns null, even when no range data
        // was received.
        if (wsRangeDataDTO == null) {
            wsRangeDataDTO = new java.util.ArrayList<WSRangeDataDTO>();
        }
        // Edits to this returned list change what is marshalled.
        return this.wsRangeDataDTO;
    }

}
