/*
 * Wraps repeated RiskActionsDTO elements as one list for ArrayOfRiskActionsDTO.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of risk actions.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRiskActionsDTO", propOrder = {"riskActionsDTO"})
public class ArrayOfRiskActionsDTO {

    // One entry per RiskActionsDTO child in document order; a nil child gives a null entry.
    @XmlElement(name = "RiskActionsDTO", nillable = true)
    protected List<RiskActionsDTO> riskActionsDTO;

    /**
     * Returns risks Action list.
     *
     * @return riskActionsList
     */
    public List<RiskActionsDTO> getRiskActionsDTO() {
        // Lazy creation makes an absent element read as an empty list; callers add to it directly.
        if (riskActionsDTO == null) {
            riskActionsDTO = new ArrayList<RiskActionsDTO>();
        }
        return this.riskActionsDTO;
    }

}
