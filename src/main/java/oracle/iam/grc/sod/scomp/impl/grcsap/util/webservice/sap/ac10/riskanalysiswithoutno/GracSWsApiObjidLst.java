/*
 * JAXB type carrying a single object id string as the Objid element.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsApiObjidLst", propOrder = {
    "objid"
})
public class GracSWsApiObjidLst {

    // required = true is a schema marker only, so callers must set the value themselves, since it
    // starts null.
    @XmlElement(name = "Objid", required = true)
    protected String objid;

    public String getObjid() {
        return objid;
    }

    public void setObjid(String value) {
        this.objid = value;
    }

}
