// Stand-in for com.thortech.xl.dataobj.tcAtomicProcess, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/** A process of a resource object (table PKG, with its process definition). */
public class tcAtomicProcess extends tcTableDataObj {

    public tcAtomicProcess(tcDataBase database, String processKey, String definitionKey, byte[] rowVersion, byte[] definitionRowVersion) {
        super(database, "PKG", processKey, rowVersion);
        setParentKey("TOS_KEY", definitionKey);
    }
}
