// Stand-in for com.thortech.xl.adapterfactory.events.tcAdpEvent, from the legacy operations API (no registry serves it).
package com.thortech.xl.adapterfactory.events;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcTableDataObj;

import java.util.HashMap;

/**
 * The base of an adapter: it runs on a data object with the entity data handed to it, and gives
 * back the values of the adapter's fields.
 */
public abstract class tcAdpEvent {

    /** The user's attribute snapshot, for adapters that run offline in this thread. */
    public static final ThreadLocal<String> usrAttrOfflineThreadLocal = new ThreadLocal<String>();

    protected HashMap<String, Object> handlerEntityData;

    protected final HashMap<String, Object> adapterFieldValueMap = new HashMap<String, Object>();

    public void setHandlerEntityData(HashMap<String, Object> handlerEntityData) {
        this.handlerEntityData = handlerEntityData;
    }

    public HashMap<String, Object> getAdapterFieldValueMap() {
        return adapterFieldValueMap;
    }

    /** Runs the adapter; the answer is its status code. */
    public abstract int run(tcDataBase database, tcTableDataObj dataObject);
}
