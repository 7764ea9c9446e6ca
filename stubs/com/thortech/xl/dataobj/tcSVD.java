// Stand-in for com.thortech.xl.dataobj.tcSVD, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** An IT resource type (table SVD). */
public class tcSVD extends tcTableDataObj {

    public tcSVD(tcDataBase database, String typeKey, byte[] rowVersion) {
        super(database, "SVD", typeKey, rowVersion);
    }
}
