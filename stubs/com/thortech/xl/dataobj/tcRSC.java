// Stand-in for com.thortech.xl.dataobj.tcRSC, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A response code of a process task (table RSC). */
public class tcRSC extends tcTableDataObj {

    public tcRSC(tcDataBase database, String responseKey, String taskKey, byte[] rowVersion) {
        super(database, "RSC", responseKey, rowVersion);
        setParentKey("MIL_KEY", taskKey);
    }
}
