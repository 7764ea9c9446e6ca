// Stand-in for com.thortech.xl.dataobj.tcSDC, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A form field (table SDC). */
public class tcSDC extends tcTableDataObj {

    public tcSDC(tcDataBase database, String fieldKey, String formKey, byte[] rowVersion) {
        super(database, "SDC", fieldKey, rowVersion);
        setParentKey("SDK_KEY", formKey);
    }

    /** A form field to point at a row later, through initialize. */
    public tcSDC(tcDataBase database) {
        super(database, "SDC", (String) null, (byte[]) null);
    }

    /** Points the data object at the field of the key given, of the form given. */
    protected void initialize(String fieldKey, String formKey, byte[] rowVersion) {
        initialize(fieldKey, rowVersion);
        setParentKey("SDK_KEY", formKey);
    }
}
