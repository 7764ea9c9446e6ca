/*
 * JAXB type holding one simulation object id string; GracTSimobjLst keeps a list of these as its
 * item elements.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSSimobjLst", propOrder = {
    "simuobjid"
})
public class GracSSimobjLst {

    // Marked required in the schema, but the field starts null and JAXB does not enforce the flag
    // by itself.
    @XmlElement(name = "Simuobjid", required = true)
    protected String simuobjid;

    public String getSimuobjid() {
        return simuobjid;
    }

    public void setSimuobjid(String value) {
        this.simuobjid = value;
    }

}
