/*
 * JAXB field-bound wrapper for repeated item elements, each a GracSWsApiRiskData, kept in a list
 * created lazily.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracTWsApiRiskData", propOrder = {
    "item"
})
public class GracTWsApiRiskData {

    // Filled directly by JAXB; a freshly built object leaves it null.
    protected List<GracSWsApiRiskData> item;

    // Hands back the stored list, not a copy, swapping null for an empty ArrayList first.
    public List<GracSWsApiRiskData> getItem() {
        if (item == null) {
            item = new ArrayList<GracSWsApiRiskData>();
        }
        return this.item;
    }
}
