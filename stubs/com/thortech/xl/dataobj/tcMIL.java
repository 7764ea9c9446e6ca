// Stand-in for com.thortech.xl.dataobj.tcMIL, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A process task definition (table MIL). */
public class tcMIL extends tcTableDataObj {

    public tcMIL(tcDataBase database, String taskKey, String processKey, byte[] rowVersion) {
        super(database, "MIL", taskKey, rowVersion);
        setParentKey("TOS_KEY", processKey);
    }
}
