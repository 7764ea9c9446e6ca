/*
 * JAXB field-bound wrapper that carries a repeated item element as a list of GracSWsAddlAttrib
 * entries, created on first access.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsAddlAttrib", propOrder = {
    "item"
})
public class GracTWsAddlAttrib {

    // JAXB reads and fills this field directly, since access is by field; it stays null until read
    // or unmarshalled.
    protected List<GracSWsAddlAttrib> item;

    // Returns the stored list itself, so callers add entries through it; an empty list replaces
    // null.
    public List<GracSWsAddlAttrib> getItem() {
        if (item == null) {
            item = new ArrayList<GracSWsAddlAttrib>();
        }
        return this.item;
    }
}
