// Stand-in for com.thortech.xl.dataobj.tcUserProvisionObject, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A resource object provisioned to a user (table OIU). */
public class tcUserProvisionObject extends tcTableDataObj {

    public tcUserProvisionObject(tcDataBase database, String accountKey, String instanceKey, String objectKey, String userKey, byte[] rowVersion, byte[] instanceRowVersion) {
        super(database, "OIU", accountKey, rowVersion);
        setParentKey("OBJ_KEY", objectKey);
        setParentKey("USR_KEY", userKey);
    }

    private boolean reconciliationEvent;

    private String reconciliationEventKey;

    /** Marks the change as made by reconciliation. */
    public void setReconciliationEvent(boolean reconciliationEvent) {
        this.reconciliationEvent = reconciliationEvent;
    }

    /** Sets the reconciliation event the change comes from. */
    public void setReconciliationEventKey(String reconciliationEventKey) {
        this.reconciliationEventKey = reconciliationEventKey;
    }
}
