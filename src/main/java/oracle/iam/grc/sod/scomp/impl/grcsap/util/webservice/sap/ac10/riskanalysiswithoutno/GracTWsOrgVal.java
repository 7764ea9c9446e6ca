/*
 * JAXB field-bound holder that maps repeated item elements to GracSWsOrgVal entries, with the list
 * created lazily.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsOrgVal", propOrder = {
    "item"
})
public class GracTWsOrgVal {

    // Read and written by JAXB directly; null until first use.
    protected List<GracSWsOrgVal> item;

    // Gives callers the stored list to add to, never a copy; null becomes an empty list.
    public List<GracSWsOrgVal> getItem() {
        if (item == null) {
            item = new ArrayList<GracSWsOrgVal>();
        }
        return this.item;
    }
}
