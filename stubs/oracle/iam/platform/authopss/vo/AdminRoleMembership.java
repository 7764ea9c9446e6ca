// Stand-in for the host platform's AdminRoleMembership: a membership of a user in an admin role, in a scope (an organization, with or without its sub-organizations).
package oracle.iam.platform.authopss.vo;

import java.io.Serializable;

/**
 * A membership of a user in an admin role, in a scope (an organization, with or without its sub-organizations).
 */
public class AdminRoleMembership implements Serializable {

    private static final long serialVersionUID = 1L;

    private AdminRole adminRole;
    private String userId;
    private String scopeId;
    private boolean hierarchicalScope;

    public AdminRoleMembership(AdminRole adminRole, String userId, String scopeId, boolean hierarchicalScope) {
        this.adminRole = adminRole;
        this.userId = userId;
        this.scopeId = scopeId;
        this.hierarchicalScope = hierarchicalScope;
    }

    public AdminRole getAdminRole() {
        return adminRole;
    }

    public String getAdminRoleId() {
        return adminRole.getRoleId();
    }

    public String getAdminRoleName() {
        return adminRole.getRoleName();
    }

    public String getUserId() {
        return userId;
    }

    public String getScopeId() {
        return scopeId;
    }

    public boolean isHierarchicalScope() {
        return hierarchicalScope;
    }
}
