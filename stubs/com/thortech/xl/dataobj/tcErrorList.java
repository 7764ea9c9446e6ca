// Stand-in for com.thortech.xl.dataobj.tcErrorList, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import com.thortech.xl.orb.dataaccess.tcError;

import java.util.ArrayList;
import java.util.List;

/** Collects rejections and hands each on to the receivers that listen. */
public class tcErrorList {

    private final List<tcError> rejections = new ArrayList<tcError>();

    private final List<tcErrorReceiver> receivers = new ArrayList<tcErrorReceiver>();

    public void addReject(tcError reject) {
        rejections.add(reject);
        for (tcErrorReceiver receiver : receivers) {
            receiver.addReject(reject);
        }
    }

    public void clear() {
        rejections.clear();
    }

    public void addErrorReceiver(tcErrorReceiver receiver) {
        receivers.add(receiver);
    }

    public void removeErrorReceiver(tcErrorReceiver receiver) {
        receivers.remove(receiver);
    }
}
