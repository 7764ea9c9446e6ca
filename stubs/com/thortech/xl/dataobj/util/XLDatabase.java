// Stand-in for com.thortech.xl.dataobj.util.XLDatabase, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj.util;

import com.thortech.xl.dataobj.tcDataBase;

/** The legacy data layer's database handle, one for the server. */
public class XLDatabase extends tcDataBase {

    private static final XLDatabase INSTANCE = new XLDatabase();

    public static XLDatabase getInstance() {
        return INSTANCE;
    }

    /** The handle for work done as the administrator; the stand-in has one database handle for all. */
    public static XLDatabase getInstanceAsAdmin() {
        return INSTANCE;
    }
}
