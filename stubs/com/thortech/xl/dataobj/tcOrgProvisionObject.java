// Stand-in for com.thortech.xl.dataobj.tcOrgProvisionObject, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A resource object provisioned to an organization (table OIO). */
public class tcOrgProvisionObject extends tcTableDataObj {

    public tcOrgProvisionObject(tcDataBase database, String instanceKey, String objectInstanceKey, String objectKey, String organizationKey, byte[] rowVersion, byte[] instanceRowVersion) {
        super(database, "OIO", instanceKey, rowVersion);
        setParentKey("OBJ_KEY", objectKey);
        setParentKey("ACT_KEY", organizationKey);
    }

    private boolean reconciliationEvent;

    /** Marks the change as made by reconciliation. */
    public void setReconciliationEvent(boolean reconciliationEvent) {
        this.reconciliationEvent = reconciliationEvent;
    }
}
