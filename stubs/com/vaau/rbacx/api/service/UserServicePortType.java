// Stand-in for com.vaau.rbacx.api.service.UserServicePortType, from the role analytics web-service client (no registry serves it).
package com.vaau.rbacx.api.service;

/** Stand-in class; holds only the members that the project calls. */
public class UserServicePortType {
}
