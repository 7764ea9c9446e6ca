/*
 * JAXB wrapper that carries repeated item elements as GracSWsReportType values, stored in a list
 * created on first read.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsReportType", propOrder = {
    "item"
})
public class GracTWsReportType {

    // Bound by field access, so the getter is not needed for marshalling.
    protected List<GracSWsReportType> item;

    // Returns the live list, empty instead of null; add report types through it.
    public List<GracSWsReportType> getItem() {
        if (item == null) {
            item = new ArrayList<GracSWsReportType>();
        }
        return this.item;
    }
}
