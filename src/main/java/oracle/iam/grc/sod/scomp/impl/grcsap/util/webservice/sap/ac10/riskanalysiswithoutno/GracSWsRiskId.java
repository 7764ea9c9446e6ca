/*
 * JAXB type wrapping one RiskId string, exposed through a plain getter and setter.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsRiskId", propOrder = {
    "riskId"
})
public class GracSWsRiskId {

    // The required marker is not checked when the value is set or read, so the field may be null.
    @XmlElement(name = "RiskId", required = true)
    protected String riskId;

    public String getRiskId() {
        return riskId;
    }

    public void setRiskId(String value) {
        this.riskId = value;
    }

}
