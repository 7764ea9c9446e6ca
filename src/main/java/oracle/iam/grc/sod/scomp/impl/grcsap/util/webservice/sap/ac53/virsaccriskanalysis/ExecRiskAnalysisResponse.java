package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.RAResultDTO;

/**
 * Response wrapper for the execRiskAnalysis operation.
 **/

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"response"})
@XmlRootElement(name = "execRiskAnalysisResponse")
public class ExecRiskAnalysisResponse {

    // The Java field is lower case while the XML element is "Response"; renaming either side
    // breaks unmarshalling of replies.
    @XmlElement(name = "Response", required = true, nillable = true)
    protected RAResultDTO response;

    /**
     * Returns the Risk Analysis result set.
     *
     * @return RaResult
     */
    public RAResultDTO getResponse() {
        // Null when the service replied with a nil Response element.
        return response;
    }

    /**
     * Sets the Risk Analysis result set.
     *
     * @param value
     */
    public void setResponse(RAResultDTO value) {
        // Null is marshalled as a nil Response element, not omitted.
        this.response = value;
    }

}
