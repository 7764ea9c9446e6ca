// Stand-in for oracle.mds.query.DocumentResult, from the metadata store API (no registry serves it).
package oracle.mds.query;

import oracle.mds.naming.MOName;

/** A document that a query found. */
public class DocumentResult {

    private final MOName name;

    DocumentResult(String absoluteName) {
        name = new MOName(absoluteName);
    }

    public MOName getMOName() {
        return name;
    }

    public String getAbsoluteName() {
        return name.getAbsoluteName();
    }
}
