// Stand-in for the host platform's IdentityAuditContextResolver: a plug-in that resolves whether identity audit items are assigned to a user.
package oracle.iam.platform.authopss.spi;

/**
 * A plug-in that resolves whether identity audit items are assigned to a user.
 */
public interface IdentityAuditContextResolver {

    boolean isScanRunAssignedToUser(String userKey, String scanRunId);

    boolean isPolicyViolationAssignedToUser(String userKey, String policyViolationId);

    boolean isPolicyViolationCauseAssignedToUser(String userKey, String policyViolationCauseId);
}
