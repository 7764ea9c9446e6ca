// Stand-in for the host platform's AuthorizationServiceUtil: helpers of the authorization service over the admin role service.
package oracle.iam.platform.authopss.util;

import java.util.Collections;
import java.util.Iterator;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.authopss.vo.AdminRoleRuleScope;
import oracle.iam.platform.authopss.vo.AdminRoleVO;

/**
 * Helpers of the authorization service over the admin role service.
 */
public class AuthorizationServiceUtil {

    /**
     * Whether the user is a member of the system administrator admin role.
     */
    public static boolean subjectHasSysAdminRole(String userId) {
        AdminRoleService adminRoleService = Platform.getService(AdminRoleService.class);
        return !adminRoleService.listMembershipsForUserByRoleName(userId,
                Collections.singletonList(PolicyConstants.AdminRole.SYSTEM_ADMINISTRATOR.getAdminRoleName())).isEmpty();
    }

    /**
     * Takes the organization out of the membership rule scopes of every admin role.
     */
    public static void removeAdminRoleRuleScope(String organizationId) {
        AdminRoleService adminRoleService = Platform.getService(AdminRoleService.class);
        for (AdminRole adminRole : adminRoleService.getAdminRoles()) {
            AdminRoleVO adminRoleVO = adminRoleService.getAdminRoleVO(adminRole.getRoleId());
            boolean changed = false;
            for (Iterator<AdminRoleRuleScope> it = adminRoleVO.getAdminRoleRuleScopes().iterator(); it.hasNext();) {
                if (String.valueOf(it.next().getScopeId()).equals(organizationId)) {
                    it.remove();
                    changed = true;
                }
            }
            if (changed) {
                adminRoleService.modifyAdminRole(adminRoleVO);
            }
        }
    }
}
