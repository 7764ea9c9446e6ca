// Stand-in for com.thortech.xl.dataobj.tcUSG, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A role grant: user and role (table USG). */
public class tcUSG extends tcTableDataObj {

    public tcUSG(tcDataBase database, String userKey, String roleKey, byte[] rowVersion) {
        super(database, "USG", rowVersion, "USR_KEY", userKey, "UGP_KEY", roleKey);
    }
}
