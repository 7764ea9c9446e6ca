/*
 * Response wrapper for GracIdmRiskWoutNoServices: JAXB unmarshals the reply into its two fields,
 * and the proxy hands them to the caller through the MsgReturn and RiskAnalysisWithoutNoData
 * Holder out parameters.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "msgReturn",
    "riskAnalysisWithoutNoData"
})
@XmlRootElement(name = "GracIdmRiskWoutNoServicesResponse")
public class GracIdmRiskWoutNoServicesResponse {

    // required = true marks the element as mandatory in the schema, but JAXB does not check this
    // when unmarshalling without a schema, so either getter can still return null.
    @XmlElement(name = "MsgReturn", required = true)
    protected GracSWsApiMessage msgReturn;
    @XmlElement(name = "RiskAnalysisWithoutNoData", required = true)
    protected GracTWsApiRiskData riskAnalysisWithoutNoData;

    public GracSWsApiMessage getMsgReturn() {
        return msgReturn;
    }

    public void setMsgReturn(GracSWsApiMessage value) {
        this.msgReturn = value;
    }

    public GracTWsApiRiskData getRiskAnalysisWithoutNoData() {
        return riskAnalysisWithoutNoData;
    }

    public void setRiskAnalysisWithoutNoData(GracTWsApiRiskData value) {
        this.riskAnalysisWithoutNoData = value;
    }

}
