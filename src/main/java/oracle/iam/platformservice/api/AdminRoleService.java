/*
 * Declares the operations on admin roles and their memberships. Roles can be read overall, by
 * scope, by name or by id. Memberships can be added, updated, removed and listed. Capabilities can
 * be read, and roles can be created, modified, removed and searched. Single roles are read as
 * AdminRole, while create, modify and getAdminRoleVO work on AdminRoleVO.
 */
package oracle.iam.platformservice.api;

import java.util.List;
import java.util.Map;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.authopss.vo.AdminRoleVO;
import oracle.iam.platform.authopss.vo.Capability;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The admin roles of users.
 */
public interface AdminRoleService {

    List<AdminRole> getAdminRoles();

    List<AdminRole> getScopedAdminRoles();

    List<AdminRole> getGlobalAdminRoles();

    AdminRole getAdminRole(String roleName);

    AdminRole getAdminRoleForID(String roleId);

    AdminRoleMembership addAdminRoleMembership(AdminRoleMembership membership);

    boolean removeAdminRoleMembership(AdminRoleMembership membership);

    /**
     * There are three listUsersMembership overloads. This one takes a list of user ids, the next
     * takes a single id, and the last takes a single id with no includeHierarchy flag.
     */
    List<AdminRoleMembership> listUsersMembership(List<String> lstUserId, String roleName, String scopeId, boolean includeHierarchy, Map<String, Object> paramsMap);

    List<AdminRoleMembership> listUsersMembership(String userId, String roleName, String scopeId, boolean includeHierarchy, Map<String, Object> paramsMap);

    List<AdminRoleMembership> listMembershipsInScope(String scopeId, String roleName, boolean includeHierarchy, Map<String, Object> paramsMap);

    boolean updateRoleMemberships(AdminRoleMembership roleMembership);

    List<AdminRole> getAdminRolesForUser(String userId, Map<String, Object> paramsMap);

    List<AdminRole> getAdminRolesForUser(String userId, Map<String, Object> paramsMap, SearchCriteria criteria);

    List<AdminRoleMembership> listMembershipsForUserByRoleName(String userId, List<String> roleNames);

    List<AdminRole> getAdminRoles(String scopeId);

    /**
     * getCapabilitiess has three overloads: by resource type with an action, by resource type
     * alone, and by admin role name. getCapabilities, spelled with one s, filters by
     * Capability.Type instead.
     */
    List<Capability> getCapabilitiess(PolicyConstants.Resources resourceType, PolicyConstants.Actions action);

    List<Capability> getCapabilitiess(PolicyConstants.Resources resourceType);

    List<Capability> getCapabilities(PolicyConstants.Resources resourceType, Capability.Type capType);

    List<Capability> getCapabilitiess(String adminRoleName);

    boolean removeAdminRole(AdminRole adminRole);

    /**
     * This is the only method here that declares a checked exception, and it declares plain
     * Exception, so every caller must catch or rethrow it.
     */
    List<AdminRole> search(SearchCriteria sc, Map<String, Object> controlParams) throws Exception;

    AdminRoleVO createAdminRole(AdminRoleVO compAdminRole);

    boolean removeAdminRoles(List<String> roleIds);

    AdminRoleVO getAdminRoleVO(String adminRoleId);

    void modifyAdminRole(AdminRoleVO compAdminRole);

    List<AdminRoleMembership> listUsersMembership(String userId, String roleName, String scopeId, Map<String, Object> paramsMap);
}
