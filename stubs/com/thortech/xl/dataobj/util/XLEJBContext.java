// Stand-in for com.thortech.xl.dataobj.util.XLEJBContext, from the legacy operations API (no registry serves it).
package com.thortech.xl.dataobj.util;

/** The server context that legacy database work runs in: the user it runs for. */
public class XLEJBContext {

    private final String user;

    public XLEJBContext(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }
}
