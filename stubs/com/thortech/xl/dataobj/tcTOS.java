// Stand-in for com.thortech.xl.dataobj.tcTOS, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A process definition (table TOS). */
public class tcTOS extends tcTableDataObj {

    public tcTOS(tcDataBase database, String processKey, byte[] rowVersion) {
        super(database, "TOS", processKey, rowVersion);
    }
}
