// Stand-in for the host platform's AuditEventManagerProvider: a plug-in through which the authorization service audits admin role changes.
package oracle.iam.platform.authopss.spi;

import java.util.List;

import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;

/**
 * A plug-in through which the authorization service audits admin role changes.
 */
public interface AuditEventManagerProvider {

    void logAdminRoleMembershipAuditEvents(List<? extends AdminRoleMembership> adminRoleMembershipList, String action);

    void logAdminRoleAuditEvents(List<AdminRole> adminRoleList, String action);
}
