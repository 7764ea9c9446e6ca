/*
 * JAXB wrapper for the RiskActionsDTO elements of a 5.2 service message.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of RiskActionsDTO of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRiskActionsDTO", propOrder = {
    "riskActionsDTO"
})
public class ArrayOfRiskActionsDTO {
    @XmlElement(name = "RiskActionsDTO", nillable = true)
    protected List<RiskActionsDTO> riskActionsDTO;

    // Lazily creates and stores the list so it is never null. Callers change it in place, since
    // there is no setter, and should skip null entries produced by xsi:nil elements.
    public List<RiskActionsDTO> getRiskActionsDTO() {
        if (riskActionsDTO == null) {
            riskActionsDTO = new java.util.ArrayList<RiskActionsDTO>();
        }
        return this.riskActionsDTO;
    }

}
