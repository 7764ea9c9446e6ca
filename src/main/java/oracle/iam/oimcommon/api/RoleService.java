/*
 * Contract for reading roles, their users and grants, and for writing risk and open-SoD data on
 * role grants. Reads take boxed Long ids, but updateRoleGrantOpenSod takes primitive longs, so
 * that call cannot take null.
 */
package oracle.iam.oimcommon.api;

import oracle.iam.oimcommon.vo.UserRoleAssignment;

import java.util.Set;

import java.util.List;
import java.util.Map;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.User;

/**
 * RoleService.
 */
public interface RoleService {

    Role getRole(Long roleId);

    void updateRoleGrantRiskAttributes(List<RoleGrant> guRolesToUpdate);

    void updateRoleGrantOpenSod(long userId, long roleId, boolean openSod);

    List<User> getUsersByRole(Long roleId);

    /**
     * Each Long key maps to a list of RoleGrant objects.
     */
    Map<Long, List<RoleGrant>> getRoleGrantsMap(List<Long> userIds);

    List<Catalog> findCatalogs(List<Long> roleIds);

    List<Role> getRoles(List<Long> roleIds);

    Role getRoleByRoleName(String roleName);

    void setDefaultItemRisksInCatalog(Integer defaultRoleRiskLevel);

    /**
     * The result is a Set, so it holds no duplicate ids.
     */
    Set<Long> filterRolesByItemRisk(List<Long> roleIds, Integer itemRisk);

    List<UserRoleAssignment> getRoleUserAssignments(Role role);

    Map<Long, String> getRoleCatMap();

    /**
     * Returns only ids; getUsersByRole takes the same Long and returns User objects.
     */
    List<Long> getUserIdsByRole(Long roleId);
}
