// Stand-in for com.thortech.xl.dataobj.tcSPD, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** An IT resource type parameter (table SPD). */
public class tcSPD extends tcTableDataObj {

    public tcSPD(tcDataBase database, String parameterKey, byte[] rowVersion) {
        super(database, "SPD", parameterKey, rowVersion);
    }
}
