// Stand-in for com.thortech.xl.dataobj.tcUNM, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** An undo task of a process task (table UNM). */
public class tcUNM extends tcTableDataObj {

    public tcUNM(tcDataBase database, String taskKey, String undoTaskKey, byte[] rowVersion) {
        super(database, "UNM", rowVersion, "MIL_KEY", taskKey, "UNM_UNDO_MIL_KEY", undoTaskKey);
    }
}
