// Stand-in for oracle.mds.query.CustResult, from the metadata store API (no registry serves it).
package oracle.mds.query;

import oracle.mds.naming.MOName;

/** A customized document that a customization query found, by the name of the document it customizes. */
public class CustResult {

    private final MOName name;

    CustResult(String absoluteName) {
        name = new MOName(absoluteName);
    }

    public MOName getMOName() {
        return name;
    }
}
