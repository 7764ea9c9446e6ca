// Stand-in for com.thortech.xl.dataobj.tcSCH, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A scheduled process task (table SCH). */
public class tcSCH extends tcTableDataObj {

    public tcSCH(tcDataBase database, String taskKey, byte[] rowVersion) {
        super(database, "SCH", taskKey, rowVersion);
    }
}
