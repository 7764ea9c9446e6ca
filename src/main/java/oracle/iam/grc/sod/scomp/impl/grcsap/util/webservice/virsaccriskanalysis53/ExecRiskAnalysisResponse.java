/*
 * JAXB fills this root element execRiskAnalysisResponse when it unmarshals the service reply, and
 * it exposes the one result object inside it.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "response"
})
@XmlRootElement(name = "execRiskAnalysisResponse", namespace = "urn:VirsaCCRiskAnalysisVI")
public class ExecRiskAnalysisResponse {

    // Binds the capitalised element Response. Because the element is nillable, a nil reply element
    // unmarshals to a null field, so callers must check for null before use.
    @XmlElement(name = "Response", namespace = "urn:VirsaCCRiskAnalysisVI", required = true, nillable = true)
    protected RAResultDTO response;

    public RAResultDTO getResponse() {
        return response;
    }

    public void setResponse(RAResultDTO value) {
        this.response = value;
    }

}
