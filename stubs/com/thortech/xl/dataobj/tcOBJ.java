// Stand-in for com.thortech.xl.dataobj.tcOBJ, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A resource object (table OBJ). */
public class tcOBJ extends tcTableDataObj {

    public tcOBJ(tcDataBase database, String objectKey, byte[] rowVersion) {
        super(database, "OBJ", objectKey, rowVersion);
    }
}
