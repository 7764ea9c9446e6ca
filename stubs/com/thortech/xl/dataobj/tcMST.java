// Stand-in for com.thortech.xl.dataobj.tcMST, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A status mapping of a process task response (table MST). */
public class tcMST extends tcTableDataObj {

    public tcMST(tcDataBase database, String mappingKey, String statusKey, String taskKey, byte[] rowVersion) {
        super(database, "MST", mappingKey, rowVersion);
        setParentKey("STA_KEY", statusKey);
        setParentKey("MIL_KEY", taskKey);
    }
}
