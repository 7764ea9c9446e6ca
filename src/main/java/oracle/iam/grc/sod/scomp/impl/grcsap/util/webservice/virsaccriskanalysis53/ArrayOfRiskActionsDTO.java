package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfRiskActionsDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfRiskActionsDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="RiskActionsDTO" type="{urn:com.virsa.cc.xsys.webservices.dto}RiskActionsDTO" maxOccurs="unbounded" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRiskActionsDTO", propOrder = {
    "riskActionsDTO"
})
public class ArrayOfRiskActionsDTO {

    // Null items are kept as xsi:nil RiskActionsDTO elements, so they keep their place in the
    // sequence.
    @XmlElement(name = "RiskActionsDTO", nillable = true)
    protected List<RiskActionsDTO> riskActionsDTO;

    /**
     * Gets the value of the riskActionsDTO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the riskActionsDTO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRiskActionsDTO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RiskActionsDTO }
     * 
     * 
     */
    public List<RiskActionsDTO> getRiskActionsDTO() {
        // An unset field becomes an empty list on first call, so callers can iterate without a
        // null check.
        if (riskActionsDTO == null) {
            riskActionsDTO = new java.util.ArrayList<RiskActionsDTO>();
        }
        // This live reference is what gets marshalled; edits through it take effect.
        return this.riskActionsDTO;
    }

}
