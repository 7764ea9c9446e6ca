/*
 * JAXB type carrying Connector, Simuobtype, SimuobjidLst and Excludesimu elements in that fixed
 * order. Its id list is a GracTSimobjLst, which creates its backing list on first access.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsSimulation", propOrder = {
    "connector",
    "simuobtype",
    "simuobjidLst",
    "excludesimu"
})
public class GracSWsSimulation {

    @XmlElement(name = "Connector", required = true)
    protected String connector;
    @XmlElement(name = "Simuobtype", required = true)
    protected String simuobtype;
    // Unlike the string fields, this holds a reference that is null until set. To send ids, pass a
    // GracTSimobjLst to the setter and fill it through its getItem().
    @XmlElement(name = "SimuobjidLst", required = true)
    protected GracTSimobjLst simuobjidLst;
    @XmlElement(name = "Excludesimu", required = true)
    protected String excludesimu;

    public String getConnector() {
        return connector;
    }

    public void setConnector(String value) {
        this.connector = value;
    }

    public String getSimuobtype() {
        return simuobtype;
    }

    public void setSimuobtype(String value) {
        this.simuobtype = value;
    }

    public GracTSimobjLst getSimuobjidLst() {
        return simuobjidLst;
    }

    public void setSimuobjidLst(GracTSimobjLst value) {
        this.simuobjidLst = value;
    }

    public String getExcludesimu() {
        return excludesimu;
    }

    public void setExcludesimu(String value) {
        this.excludesimu = value;
    }

}
