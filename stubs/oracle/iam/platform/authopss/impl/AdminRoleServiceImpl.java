// Stand-in for the host platform's admin role service: keeps admin roles, their capabilities and their members in memory.
package oracle.iam.platform.authopss.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.authopss.api.AdminRoleServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.authopss.vo.AdminRoleVO;
import oracle.iam.platform.authopss.vo.Capability;
import oracle.iam.platform.entitymgr.impl.SearchCriteriaEvaluator;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The admin role service of the stand-in platform. It keeps admin roles (the built-in ones that
 * {@link PolicyConstants.AdminRole} names, global and keyed by their name, and those created),
 * the capabilities of each role, and the memberships of users, in memory.
 */
public class AdminRoleServiceImpl implements AdminRoleServiceInternal {

    /** One store for every instance: the registry makes one for each interface it serves. */
    private static final Map<String, AdminRoleVO> roles = new LinkedHashMap<String, AdminRoleVO>();
    private static final Map<String, List<Capability>> capabilities = new HashMap<String, List<Capability>>();
    private static final List<AdminRoleMembership> memberships = new ArrayList<AdminRoleMembership>();

    static {
        for (PolicyConstants.AdminRole builtIn : PolicyConstants.AdminRole.values()) {
            String name = builtIn.getAdminRoleName();
            roles.put(name, new AdminRoleVO(new AdminRole(name, name, name, name, false, false)));
        }
        // the platform's internal user is a system administrator
        memberships.add(new AdminRoleMembership(roles.get(PolicyConstants.AdminRole.SYSTEM_ADMINISTRATOR
                .getAdminRoleName()).getAdminRole(), OIMInternalClient.getInternalUserKey(), null, false));
    }

    public List<AdminRole> getAdminRoles() {
        List<AdminRole> result = new ArrayList<AdminRole>();
        for (AdminRoleVO role : roles.values()) {
            result.add(role.getAdminRole());
        }
        return result;
    }

    public List<AdminRole> getScopedAdminRoles() {
        List<AdminRole> result = new ArrayList<AdminRole>();
        for (AdminRole role : getAdminRoles()) {
            if (role.isScoped()) {
                result.add(role);
            }
        }
        return result;
    }

    public List<AdminRole> getGlobalAdminRoles() {
        List<AdminRole> result = getAdminRoles();
        result.removeAll(getScopedAdminRoles());
        return result;
    }

    public AdminRole getAdminRole(String roleName) {
        for (AdminRole role : getAdminRoles()) {
            if (role.getRoleName().equals(roleName)) {
                return role;
            }
        }
        return null;
    }

    public AdminRole getAdminRoleForID(String roleId) {
        AdminRoleVO role = roles.get(roleId);
        return role == null ? null : role.getAdminRole();
    }

    public AdminRoleMembership addAdminRoleMembership(AdminRoleMembership membership) {
        removeAdminRoleMembership(membership);
        memberships.add(membership);
        return membership;
    }

    public boolean removeAdminRoleMembership(AdminRoleMembership membership) {
        boolean removed = false;
        for (Iterator<AdminRoleMembership> it = memberships.iterator(); it.hasNext();) {
            AdminRoleMembership held = it.next();
            if (held.getAdminRoleId().equals(membership.getAdminRoleId())
                    && held.getUserId().equals(membership.getUserId())
                    && String.valueOf(held.getScopeId()).equals(String.valueOf(membership.getScopeId()))) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public boolean updateRoleMemberships(AdminRoleMembership membership) {
        boolean existed = removeAdminRoleMembership(membership);
        memberships.add(membership);
        return existed;
    }

    public List<AdminRoleMembership> listUsersMembership(List<String> userIds, String roleName,
            String scopeId, boolean includeHierarchy, Map<String, Object> paramsMap) {
        List<AdminRoleMembership> result = new ArrayList<AdminRoleMembership>();
        for (AdminRoleMembership membership : memberships) {
            if ((userIds == null || userIds.contains(membership.getUserId()))
                    && (roleName == null || roleName.equals(membership.getAdminRoleName()))
                    && (scopeId == null || scopeId.equals(membership.getScopeId()))) {
                result.add(membership);
            }
        }
        return result;
    }

    public List<AdminRoleMembership> listUsersMembership(String userId, String roleName, String scopeId,
            boolean includeHierarchy, Map<String, Object> paramsMap) {
        return listUsersMembership(java.util.Collections.singletonList(userId), roleName,
                scopeId, includeHierarchy, paramsMap);
    }

    public List<AdminRoleMembership> listUsersMembership(String userId, String roleName, String scopeId,
            Map<String, Object> paramsMap) {
        return listUsersMembership(userId, roleName, scopeId, false, paramsMap);
    }

    public List<AdminRoleMembership> listMembershipsInScope(String scopeId, String roleName,
            boolean includeHierarchy, Map<String, Object> paramsMap) {
        return listUsersMembership((List<String>) null, roleName, scopeId, includeHierarchy, paramsMap);
    }

    public List<AdminRoleMembership> listMembershipsForUserByRoleName(String userId,
            List<String> roleNames) {
        List<AdminRoleMembership> result = new ArrayList<AdminRoleMembership>();
        for (AdminRoleMembership membership : listUsersMembership(userId, null, null, false, null)) {
            if (roleNames.contains(membership.getAdminRoleName())) {
                result.add(membership);
            }
        }
        return result;
    }

    public List<AdminRole> getAdminRolesForUser(String userId, Map<String, Object> paramsMap) {
        return getAdminRolesForUser(userId, paramsMap, null);
    }

    public List<AdminRole> getAdminRolesForUser(String userId, Map<String, Object> paramsMap,
            SearchCriteria criteria) {
        List<AdminRole> result = new ArrayList<AdminRole>();
        for (AdminRoleMembership membership : listUsersMembership(userId, null, null, false, paramsMap)) {
            AdminRole role = getAdminRoleForID(membership.getAdminRoleId());
            if (role != null && !result.contains(role) && SearchCriteriaEvaluator.matches(criteria, values(role))) {
                result.add(role);
            }
        }
        return result;
    }

    public List<AdminRole> getAdminRoles(String scopeId) {
        List<AdminRole> result = new ArrayList<AdminRole>();
        for (AdminRoleMembership membership : listMembershipsInScope(scopeId, null, false, null)) {
            AdminRole role = getAdminRoleForID(membership.getAdminRoleId());
            if (role != null && !result.contains(role)) {
                result.add(role);
            }
        }
        return result;
    }

    public List<Capability> getCapabilitiess(PolicyConstants.Resources resourceType,
            PolicyConstants.Actions action) {
        List<Capability> result = new ArrayList<Capability>();
        for (List<Capability> ofRole : capabilities.values()) {
            for (Capability capability : ofRole) {
                if (resourceType.getId().equals(capability.getResourceName())
                        && (action == null || action.getId().equals(capability.getActionName()))) {
                    result.add(capability);
                }
            }
        }
        return result;
    }

    /**
     * capType is ignored, so every capability for the resource comes back whatever its type,
     * whereas the platform's service keeps to the capability type asked for.
     */
    public List<Capability> getCapabilities(PolicyConstants.Resources resourceType, Capability.Type capType) {
        return getCapabilitiess(resourceType, null);
    }

    public List<Capability> getCapabilitiess(String adminRoleName) {
        List<Capability> held = capabilities.get(adminRoleName);
        return held == null ? new ArrayList<Capability>() : new ArrayList<Capability>(held);
    }

    public boolean removeAdminRole(AdminRole adminRole) {
        capabilities.remove(adminRole.getRoleName());
        for (Iterator<AdminRoleMembership> it = memberships.iterator(); it.hasNext();) {
            if (it.next().getAdminRoleId().equals(adminRole.getRoleId())) {
                it.remove();
            }
        }
        return roles.remove(adminRole.getRoleId()) != null;
    }

    public List<AdminRole> search(SearchCriteria criteria, Map<String, Object> controlParams) {
        List<AdminRole> result = new ArrayList<AdminRole>();
        for (AdminRole role : getAdminRoles()) {
            if (SearchCriteriaEvaluator.matches(criteria, values(role))) {
                result.add(role);
            }
        }
        return result;
    }

    public AdminRoleVO createAdminRole(AdminRoleVO adminRole) {
        roles.put(adminRole.getAdminRole().getRoleId(), adminRole);
        return adminRole;
    }

    public boolean removeAdminRoles(List<String> roleIds) {
        boolean removed = false;
        for (String roleId : roleIds) {
            AdminRole role = getAdminRoleForID(roleId);
            removed |= role != null && removeAdminRole(role);
        }
        return removed;
    }

    public AdminRoleVO getAdminRoleVO(String adminRoleId) {
        return roles.get(adminRoleId);
    }

    public void modifyAdminRole(AdminRoleVO adminRole) {
        roles.put(adminRole.getAdminRole().getRoleId(), adminRole);
    }

    /**
     * Grants the admin roles that membership rules give the user; the stand-in keeps no
     * membership rules, so memberships are only those added.
     */
    public void autoAssignAdminRoles(String userId, HashMap<String, Object> attributes) {
    }

    private static Map<String, Object> values(AdminRole role) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("roleId", role.getRoleId());
        values.put("roleName", role.getRoleName());
        values.put("roleDisplayName", role.getRoleDisplayName());
        values.put("roleDescription", role.getRoleDescription());
        return values;
    }
}
