/*
 * JAXB list type whose item field holds GracSSimobjLst entries, each written as an item element
 * because the field has no XmlElement name.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTSimobjLst", propOrder = {
    "item"
})
public class GracTSimobjLst {

    protected List<GracSSimobjLst> item;

    public List<GracSSimobjLst> getItem() {
        // Lazily creates the list, so getItem never returns null. With no setter, callers add
        // entries to the returned live list; for example, two add calls yield two item elements.
        if (item == null) {
            item = new ArrayList<GracSSimobjLst>();
        }
        return this.item;
    }

}
