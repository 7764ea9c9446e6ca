/*
 * JAXB wrapper that holds a sequence of GracSWsOrgRule items in a list that appears on first
 * access.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsOrgRule", propOrder = {
    "item"
})
public class GracTWsOrgRule {

    // JAXB binds this field directly and leaves it null for empty input.
    protected List<GracSWsOrgRule> item;

    // Returns the live list, creating it if null; changes made by callers stay in this object.
    public List<GracSWsOrgRule> getItem() {
        if (item == null) {
            item = new ArrayList<GracSWsOrgRule>();
        }
        return this.item;
    }
}
