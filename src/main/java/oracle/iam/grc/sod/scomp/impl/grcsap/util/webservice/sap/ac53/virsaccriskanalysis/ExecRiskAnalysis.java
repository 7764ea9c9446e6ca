package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.WSRAInputParamDTO;

/**
 * Request wrapper for the execRiskAnalysis operation.
 **/

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"rainputparam"})
@XmlRootElement(name = "execRiskAnalysis")
public class ExecRiskAnalysis {

    // The element must always be written, but a null value is sent as an explicit nil element
    // rather than being left out.
    @XmlElement(required = true, nillable = true)
    protected WSRAInputParamDTO rainputparam;

    /**
     * Returns the RA InputParam to be passed to virsa CC.
     *
     * @return raInputParam
     */
    public WSRAInputParamDTO getRainputparam() {
        // May return null when the request was built without input or the element arrived as nil.
        return rainputparam;
    }

    /**
     * Sets the RA InputParam to be passed to virsa CC.
     *
     * @param value
     */
    public void setRainputparam(WSRAInputParamDTO value) {
        // Null is accepted and is marshalled as a nil element.
        this.rainputparam = value;
    }

}
