// Stand-in for com.thortech.xl.dataobj.tcErrorReceiver, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import com.thortech.xl.orb.dataaccess.tcError;

/** Receives the errors and rejections that legacy data objects report. */
public interface tcErrorReceiver {

    void addError(tcError error);

    void addReject(tcError reject);
}
