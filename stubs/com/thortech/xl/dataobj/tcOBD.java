// Stand-in for com.thortech.xl.dataobj.tcOBD, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A dependency between resource objects (table OBD). */
public class tcOBD extends tcTableDataObj {

    public tcOBD(tcDataBase database, String parentObjectKey, String objectKey, byte[] rowVersion) {
        super(database, "OBD", rowVersion, "OBD_PARENT_KEY", parentObjectKey, "OBJ_KEY", objectKey);
    }
}
