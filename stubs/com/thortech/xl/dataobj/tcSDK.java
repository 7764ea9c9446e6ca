// Stand-in for com.thortech.xl.dataobj.tcSDK, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A form (table SDK). */
public class tcSDK extends tcTableDataObj {

    public tcSDK(tcDataBase database, String formKey, byte[] rowVersion) {
        super(database, "SDK", formKey, rowVersion);
    }
}
