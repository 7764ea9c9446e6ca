// Stand-in for com.thortech.xl.dataobj.tcOIU, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A user's account: a provisioned object instance (table OIU). */
public class tcOIU extends tcTableDataObj {

    public tcOIU(tcDataBase database, String accountKey, byte[] rowVersion) {
        super(database, "OIU", accountKey, rowVersion);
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

    /** Sets the instance's status to Enabled. */
    public boolean enableObjectInstance() {
        setString("OIU_STATUS", "Enabled");
        return save();
    }

    /** Sets the instance's status to Disabled. */
    public boolean disableObjectInstance() {
        setString("OIU_STATUS", "Disabled");
        return save();
    }

    /** Sets the instance's status to Revoked. */
    public boolean revokeObjectInstance() {
        setString("OIU_STATUS", "Revoked");
        return save();
    }

    /** Sets and saves the account's status as the reconciliation event given found it; false when not saved. */
    public boolean setOIUStatusThroughRecon(String status, Long eventKey) {
        setReconciliationEvent(true);
        setReconciliationEventKey(String.valueOf(eventKey));
        setString("OIU_STATUS", status);
        return save();
    }
}
