/*
 * JAXB type wrapping one OrgVal string, with a getter and setter that do nothing but read and
 * assign it.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsOrgVal", propOrder = {
    "orgVal"
})
public class GracSWsOrgVal {

    // required = true affects only the schema, so an unset value stays null and JAXB does not
    // enforce the flag.
    @XmlElement(name = "OrgVal", required = true)
    protected String orgVal;

    public String getOrgVal() {
        return orgVal;
    }

    public void setOrgVal(String value) {
        this.orgVal = value;
    }

}
