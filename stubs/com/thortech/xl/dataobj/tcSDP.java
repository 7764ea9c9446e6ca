// Stand-in for com.thortech.xl.dataobj.tcSDP, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A form field property (table SDP). */
public class tcSDP extends tcTableDataObj {

    public tcSDP(tcDataBase database, String propertyKey, String fieldKey, byte[] rowVersion) {
        super(database, "SDP", propertyKey, rowVersion);
        setParentKey("SDC_KEY", fieldKey);
    }
}
