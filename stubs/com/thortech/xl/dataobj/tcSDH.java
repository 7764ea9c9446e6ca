// Stand-in for com.thortech.xl.dataobj.tcSDH, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A child form of a form version (table SDH). */
public class tcSDH extends tcTableDataObj {

    public tcSDH(tcDataBase database, String parentFormKey, String childFormKey, String parentVersion, String childVersion, byte[] rowVersion, boolean active) {
        super(database, "SDH", rowVersion, "SDH_PARENT_KEY", parentFormKey, "SDH_CHILD_KEY", childFormKey,
              "SDH_PARENT_VERSION", parentVersion, "SDH_CHILD_VERSION", childVersion);
    }
}
