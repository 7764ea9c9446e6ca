/*
 * JAXB root element execRiskAnalysis, used as the request body; it carries a single
 * input-parameter object.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "rainputparam"
})
@XmlRootElement(name = "execRiskAnalysis", namespace = "urn:VirsaCCRiskAnalysisVI")
public class ExecRiskAnalysis {

    // The element is required and nillable, so it is always written. A null field goes out as an
    // element marked xsi:nil instead of being left out.
    @XmlElement(namespace = "urn:VirsaCCRiskAnalysisVI", required = true, nillable = true)
    protected WSRAInputParamDTO rainputparam;

    public WSRAInputParamDTO getRainputparam() {
        return rainputparam;
    }

    public void setRainputparam(WSRAInputParamDTO value) {
        this.rainputparam = value;
    }

}
