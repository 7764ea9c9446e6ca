// Stand-in for com.thortech.xl.dataobj.tcScheduleItem, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A process task instance of a process (tables SCH and OSI). */
public class tcScheduleItem extends tcTableDataObj {

    public tcScheduleItem(tcDataBase database, String taskKey, String processKey, String taskDefinitionKey, byte[] rowVersion, byte[] instanceRowVersion) {
        super(database, "SCH", taskKey, rowVersion);
        setParentKey("ORC_KEY", processKey);
        setParentKey("MIL_KEY", taskDefinitionKey);
    }
}
