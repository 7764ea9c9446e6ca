// Stand-in for com.oracle.xmlns.oracle.iam.rolesod.OAACGRoleSODService, from the host server libraries (no registry serves it).
package com.oracle.xmlns.oracle.iam.rolesod;

/** Stand-in class; holds only the members that the project calls. */
public class OAACGRoleSODService {
}
