/*
 * JAXB type wrapping one OrgRule string, whose getter and setter only read and assign the field.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsOrgRule", propOrder = {
    "orgRule"
})
public class GracSWsOrgRule {

    // The required flag carries no runtime check here, so the field stays null until it is set.
    @XmlElement(name = "OrgRule", required = true)
    protected String orgRule;

    public String getOrgRule() {
        return orgRule;
    }

    public void setOrgRule(String value) {
        this.orgRule = value;
    }

}
