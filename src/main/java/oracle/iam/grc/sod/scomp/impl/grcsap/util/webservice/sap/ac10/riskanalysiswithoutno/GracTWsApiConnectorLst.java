/*
 * JAXB wrapper that maps a sequence of item elements to a list of GracSWsApiConnectorLst entries,
 * built lazily on the first getter call.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsApiConnectorLst", propOrder = {
    "item"
})
public class GracTWsApiConnectorLst {

    // Bound by field access, so marshalling works from this list even if the getter is never
    // called.
    protected List<GracSWsApiConnectorLst> item;

    // The returned list is the live field, not a copy; callers add elements through it.
    public List<GracSWsApiConnectorLst> getItem() {
        if (item == null) {
            item = new ArrayList<GracSWsApiConnectorLst>();
        }
        return this.item;
    }
}
