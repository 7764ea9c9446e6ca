// Stand-in for com.thortech.xl.dataobj.tcUGP, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.vo.Identity;

/** A role (table UGP). */
public class tcUGP extends tcTableDataObj {

    public tcUGP(tcDataBase database, String roleKey, byte[] rowVersion) {
        super(database, "UGP", roleKey, rowVersion);
    }

    public tcUGP() {
        super(XLDatabase.getInstance(), "UGP", (String) null, (byte[]) null);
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
