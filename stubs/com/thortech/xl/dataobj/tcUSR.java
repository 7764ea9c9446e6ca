// Stand-in for com.thortech.xl.dataobj.tcUSR, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.vo.Identity;

/** A user (table USR). */
public class tcUSR extends tcTableDataObj {

    public tcUSR(tcDataBase database, String userKey, byte[] rowVersion) {
        super(database, "USR", userKey, rowVersion);
    }

    public tcUSR() {
        super(XLDatabase.getInstance(), "USR", (String) null, (byte[]) null);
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

    /** Takes the identity's attributes as the stored values (the "before" of the audit trail). */
    public void setCurrentData(Identity identity, boolean replace) throws tcDataSetException {
        setCurrentData(strings(identity), replace);
    }

    /** Sets the identity's attributes. */
    public void setData(Identity identity, boolean replace) throws tcDataSetException {
        setData(strings(identity), replace);
    }

    private static Map<String, String> strings(Identity identity) {
        Map<String, String> data = new HashMap<String, String>();
        if (identity != null) {
            for (Map.Entry<String, Object> attribute : identity.getAttributes().entrySet()) {
                data.put(attribute.getKey(), attribute.getValue() == null ? null : attribute.getValue().toString());
            }
        }
        return data;
    }
}
