// Stand-in for com.vaau.rbacx.api.service.RenameUser, from the role analytics web-service client (no registry serves it).
package com.vaau.rbacx.api.service;

/** The request of the rename-user operation: the old and the new login. */
public class RenameUser {

    private String in0;

    private String in1;

    public void setIn0(String in0) {
        this.in0 = in0;
    }

    public void setIn1(String in1) {
        this.in1 = in1;
    }
}
