/*
 * JAXB field-bound wrapper that stores a sequence of GracSWsRiskId items in a list created lazily.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsRiskId", propOrder = {
    "item"
})
public class GracTWsRiskId {

    // Null until JAXB fills it or the getter runs.
    protected List<GracSWsRiskId> item;

    // Returns the stored list, not a copy, and creates an empty one first when needed.
    public List<GracSWsRiskId> getItem() {
        if (item == null) {
            item = new ArrayList<GracSWsRiskId>();
        }
        return this.item;
    }
}
