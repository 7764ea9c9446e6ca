// Stand-in for com.thortech.xl.dataobj.tcGPG, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A role membership in a parent role (table GPG). */
public class tcGPG extends tcTableDataObj {

    public tcGPG(tcDataBase database, String childRoleKey, String parentRoleKey, byte[] rowVersion) {
        super(database, "GPG", rowVersion, "UGP_KEY", childRoleKey, "GPG_UGP_KEY", parentRoleKey);
    }
}
