/*
 * JAXB type that wraps one connector string in a Connector element, with a plain getter and
 * setter.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsApiConnectorLst", propOrder = {
    "connector"
})
public class GracSWsApiConnectorLst {

    // The required flag only shapes the schema; the setter accepts null without complaint.
    @XmlElement(name = "Connector", required = true)
    protected String connector;

    public String getConnector() {
        return connector;
    }

    public void setConnector(String value) {
        this.connector = value;
    }

}
