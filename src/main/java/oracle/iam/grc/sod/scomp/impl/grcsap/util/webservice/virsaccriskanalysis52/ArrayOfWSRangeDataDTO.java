/*
 * JAXB wrapper for the WSRangeDataDTO elements of a 5.2 service message.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of WSRangeDataDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfWSRangeDataDTO", propOrder = {
    "wsRangeDataDTO"
})
public class ArrayOfWSRangeDataDTO {
    @XmlElement(name = "WSRangeDataDTO", nillable = true)
    protected List<WSRangeDataDTO> wsRangeDataDTO;

    // Returns the live list, created empty on first call because there is no setter to supply one.
    // Nil elements read back as null entries.
    public List<WSRangeDataDTO> getWSRangeDataDTO() {
        if (wsRangeDataDTO == null) {
            wsRangeDataDTO = new java.util.ArrayList<WSRangeDataDTO>();
        }
        return this.wsRangeDataDTO;
    }

}
