// Stand-in for com.oracle.xmlns.oracle.iam.rolesod.OAACGRoleSODService, from the host server libraries (no registry serves it).
package com.oracle.xmlns.oracle.iam.rolesod;

import java.util.List;

/** The port of the access-control server's role SoD web service. */
public interface OAACGRoleSODService {

    void callOAACGWithOIMApprovalDecision(List<String> issueIds, String decision, String comment);
}
