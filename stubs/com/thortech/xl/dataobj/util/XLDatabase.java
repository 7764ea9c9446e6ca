// Stand-in for com.thortech.xl.dataobj.util.XLDatabase, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj.util;

import com.thortech.xl.dataobj.tcDataBase;

/** Hands out the legacy data layer's database handle. */
public class XLDatabase {

    private static final tcDataBase INSTANCE = new tcDataBase();

    public static tcDataBase getInstance() {
        return INSTANCE;
    }

    /** The handle for work done as the administrator; the stand-in has one database handle for all. */
    public static tcDataBase getInstanceAsAdmin() {
        return INSTANCE;
    }
}
