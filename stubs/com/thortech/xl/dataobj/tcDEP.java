// Stand-in for com.thortech.xl.dataobj.tcDEP, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A dependency between process tasks (table DEP). */
public class tcDEP extends tcTableDataObj {

    public tcDEP(tcDataBase database, String requiredTaskKey, String taskKey, byte[] rowVersion) {
        super(database, "DEP", rowVersion, "DEP_REQUIRED", requiredTaskKey, "MIL_KEY", taskKey);
    }
}
