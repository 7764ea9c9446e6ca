// Stand-in for oracle.mds.query.DocumentQuery, from the metadata store API (no registry serves it).
package oracle.mds.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.mds.core.MDSInstance;

import org.w3c.dom.Document;

/** Finds the stored documents that meet a condition. */
public class DocumentQuery {

    private final MDSInstance instance;

    private final Condition condition;

    DocumentQuery(MDSInstance instance, Condition condition) {
        this.instance = instance;
        this.condition = condition;
    }

    public Iterator<DocumentResult> execute() {
        List<DocumentResult> results = new ArrayList<DocumentResult>();
        for (Map.Entry<String, Document> document : instance.getDocuments().entrySet()) {
            if (document.getValue() != null && condition.matches(document.getKey(), document.getValue())) {
                results.add(new DocumentResult(document.getKey()));
            }
        }
        return results.iterator();
    }
}
