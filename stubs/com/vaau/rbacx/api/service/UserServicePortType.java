// Stand-in for com.vaau.rbacx.api.service.UserServicePortType, from the role analytics web-service client (no registry serves it).
package com.vaau.rbacx.api.service;

/** The port of the role analytics user web service. */
public interface UserServicePortType {

    void renameUser(String oldLogin, String newLogin) throws RbacxServiceException;
}
