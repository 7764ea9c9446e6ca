package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArrayOfWSRangeDataDTO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfWSRangeDataDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="WSRangeDataDTO" type="WSRangeDataDTO" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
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

    // Each null entry in the list is written as an element marked xsi:nil, because the element is
    // nillable. An empty list writes no WSRangeDataDTO elements at all, which the schema's
    // minOccurs of zero allows.
    @XmlElement(name = "WSRangeDataDTO", nillable = true)
    protected List<WSRangeDataDTO> wsRangeDataDTO;

    /**
     * Gets the value of the wsRangeDataDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the wsRangeDataDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getWSRangeDataDTO().add(newItem);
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
        // The list is created lazily on first access. A freshly built or unmarshalled object with
        // no entries therefore still returns an empty list, never null, and callers can add to it
        // directly.
        if (wsRangeDataDTO == null) {
            wsRangeDataDTO = new ArrayList<WSRangeDataDTO>();
        }
        // This returns the field itself and not a copy, so changes through the returned list are
        // what get marshalled.
        return this.wsRangeDataDTO;
    }

}
