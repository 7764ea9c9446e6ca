// Stand-in for com.vaau.rbacx.api.service.RbacxServiceException, from the role analytics web-service client (no registry serves it).
package com.vaau.rbacx.api.service;

/** Raised by the role analytics user service. */
public class RbacxServiceException extends Exception {

    public RbacxServiceException() {
        super();
    }

    public RbacxServiceException(String message) {
        super(message);
    }
}
