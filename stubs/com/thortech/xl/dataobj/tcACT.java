// Stand-in for com.thortech.xl.dataobj.tcACT, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import com.thortech.xl.dataobj.util.XLDatabase;

/** An organization (table ACT). */
public class tcACT extends tcTableDataObj {

    public tcACT() {
        super(XLDatabase.getInstance(), "ACT", (String) null, (byte[]) null);
    }

    private boolean preEvent;

    private boolean postEvent;

    /** Marks the data object as the subject of a pre-process event. */
    public void setPreEvent() {
        preEvent = true;
    }

    /** Marks the data object as the subject of a post-process event. */
    public void setPostEvent() {
        postEvent = true;
    }
}
