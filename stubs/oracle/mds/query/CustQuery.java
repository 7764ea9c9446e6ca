// Stand-in for oracle.mds.query.CustQuery, from the metadata store API (no registry serves it).
package oracle.mds.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.mds.core.MDSSession;

import org.w3c.dom.Document;

/**
 * Finds the documents that have a customization in a layer: the customization of "/a/b.xml" for
 * layer "site", value "s1", is stored as "/mdssys/cust/site/s1/a/b.xml".
 */
public class CustQuery {

    private final MDSSession session;

    private final Condition condition;

    private String layerName;

    private String layerValue;

    CustQuery(MDSSession session, Condition condition) {
        this.session = session;
        this.condition = condition;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public void setLayerValue(String layerValue) {
        this.layerValue = layerValue;
    }

    public Iterator<CustResult> execute() {
        String prefix = "/mdssys/cust/" + layerName + "/" + layerValue;
        List<CustResult> results = new ArrayList<CustResult>();
        for (Map.Entry<String, Document> document : session.getMDSInstance().getDocuments().entrySet()) {
            String name = document.getKey();
            if (document.getValue() != null && name.startsWith(prefix + "/")) {
                String base = name.substring(prefix.length());
                if (condition.matches(base, document.getValue())) {
                    results.add(new CustResult(base));
                }
            }
        }
        return results.iterator();
    }

    public void close() {
    }
}
