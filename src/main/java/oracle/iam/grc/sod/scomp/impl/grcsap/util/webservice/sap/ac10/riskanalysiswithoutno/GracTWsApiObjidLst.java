/*
 * JAXB-bound holder for a repeated item element, storing GracSWsApiObjidLst values in a list
 * created the first time it is read.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsApiObjidLst", propOrder = {
    "item"
})
public class GracTWsApiObjidLst {

    // Null until unmarshalling fills it or the getter creates it.
    protected List<GracSWsApiObjidLst> item;

    // Returns the live list, empty rather than null, which is how callers add entries.
    public List<GracSWsApiObjidLst> getItem() {
        if (item == null) {
            item = new ArrayList<GracSWsApiObjidLst>();
        }
        return this.item;
    }
}
