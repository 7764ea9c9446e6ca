// Stand-in for com.thortech.xl.dataobj.tcMAV, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** An adapter variable mapping of a process task (table MAV). */
public class tcMAV extends tcTableDataObj {

    public tcMAV(tcDataBase database, String mappingKey, String taskKey, String variableKey, byte[] rowVersion) {
        super(database, "MAV", mappingKey, rowVersion);
        setParentKey("MIL_KEY", taskKey);
        setParentKey("ADV_KEY", variableKey);
    }
}
