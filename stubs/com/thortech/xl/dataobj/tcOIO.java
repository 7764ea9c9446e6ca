// Stand-in for com.thortech.xl.dataobj.tcOIO, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** An organization's provisioned object instance (table OIO). */
public class tcOIO extends tcTableDataObj {

    public tcOIO(tcDataBase database, String instanceKey, byte[] rowVersion) {
        super(database, "OIO", instanceKey, rowVersion);
    }

    /** Sets the instance's status to Enabled. */
    public boolean enableObjectInstance() {
        setString("OIO_STATUS", "Enabled");
        return save();
    }

    /** Sets the instance's status to Disabled. */
    public boolean disableObjectInstance() {
        setString("OIO_STATUS", "Disabled");
        return save();
    }

    /** Sets the instance's status to Revoked. */
    public boolean revokeObjectInstance() {
        setString("OIO_STATUS", "Revoked");
        return save();
    }
}
