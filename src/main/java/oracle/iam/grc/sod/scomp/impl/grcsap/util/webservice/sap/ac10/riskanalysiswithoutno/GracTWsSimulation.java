/*
 * JAXB wrapper that maps repeated item elements to a list of GracSWsSimulation entries, created on
 * first access.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsSimulation", propOrder = {
    "item"
})
public class GracTWsSimulation {

    // JAXB reads and fills this field directly.
    protected List<GracSWsSimulation> item;

    // The live list is returned, so added simulations are marshalled with this object; null
    // becomes empty.
    public List<GracSWsSimulation> getItem() {
        if (item == null) {
            item = new ArrayList<GracSWsSimulation>();
        }
        return this.item;
    }
}
